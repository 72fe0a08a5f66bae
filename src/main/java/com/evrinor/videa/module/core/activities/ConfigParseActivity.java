/*
 * Splash screen that starts a ConfigLoader on every onStart and cancels it on every onStop. Before
 * loading continues, waitForPrerequisites blocks on two latches, which onCreate re-arms only when
 * a Snackbar asks the user to tap continue. On Android M and later it then runs a single
 * PermissionTask. That task walks the permission sets on a background thread and blocks on latches
 * while the UI shows explanation dialogs and permission prompts. The latches are released by
 * onExplanationAccepted and by the permission callback. After configuration, the offline callback
 * either shows an offline dialog or checks for an update, and the update flow ends in
 * proceedToNextScreen. That method launches a forwarded intent or the entry intent and finishes
 * the activity.
 */
package com.evrinor.videa.module.core.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.TaskExecutor;
import com.evrinor.commonutilities.functions.Predicate;
import com.evrinor.permissions.PermissionRequester;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.ConfigLoader;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.update.UpdateDialogs;
import com.evrinor.videa.module.core.config.update.UpdateInfo;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.IntentGenerator;
import com.evrinor.videa.module.core.dialogs.ExplanationDialogs;
import com.evrinor.videa.module.core.dialogs.OfflineHandler;
import com.evrinor.videa.module.core.helpers.AppStore;
import com.evrinor.videa.module.core.helpers.PlayServicesStatus;
import com.evrinor.videa.module.core.helpers.PlayServicesUtils;
import com.evrinor.videa.module.core.identity.authentication.AuthenticationState;
import com.evrinor.videa.module.core.permissions.Explanation;
import com.evrinor.videa.module.core.permissions.Permission;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows the splash screen while the configuration is loaded, runtime permissions are requested and
 *   offline or update notices are shown, then moves on to the next screen.
 */
public final class ConfigParseActivity extends BaseActivity implements UpdateDialogs.UpdateListener, ConfigLoader.ConfigLoadListener, OfflineHandler.OfflineListener, ExplanationDialogs.ExplanationListener
{
    // <editor-fold desc="Config Loader">
    @Nullable private ConfigLoader configLoader;
    // </editor-fold>

    // <editor-fold desc="Play Services Status">
    @NonNull private CountDownLatch playServicesLatch = new CountDownLatch(0);
    // </editor-fold>

    // <editor-fold desc="Local Config">
    @NonNull private CountDownLatch localConfigLatch = new CountDownLatch(0);
    // </editor-fold>

    // <editor-fold desc="Explanations">
    private final Object explanationLock = new Object();
    /**
     * Starts at count 0, so waiting on it or counting it down does nothing until PermissionTask
     * installs a count-1 latch. It is replaced only while holding explanationLock.
     */
    @NonNull private CountDownLatch explanationLatch = new CountDownLatch(0);
    // </editor-fold>

    // <editor-fold desc="Permissions">
    private final Object permissionLock = new Object();
    /**
     * Created at most once per activity instance, under permissionLock, so later calls to
     * waitForPrerequisites wait on the same task instead of asking again.
     */
    private PermissionTask permissionTask;

    /**
     * Runs off the main thread and blocks its own thread on latches while dialogs and permission
     * prompts are answered. Any failure calls cancel(true), which routes completion to onCancelled
     * and aborts the config load.
     */
    private final class PermissionTask extends AsyncTask<Void, Void, Void> {
        private final List<Pair<Explanation, Set<Permission>>> permissionSets;
        /**
         * Count 1, released exactly once by finishTask whether the task completed or was
         * cancelled, which wakes every awaitTask caller.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private PermissionTask(@NonNull List<Pair<Explanation, Set<Permission>>> permissionSets) {
            this.permissionSets = permissionSets;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            Logger.debug(TAG, "This app appears to require " + this.permissionSets.size() + " different sets of permissions; iterating over them...");

            for(Pair<Explanation, Set<Permission>> set : this.permissionSets) {
                if(set.second.isEmpty())
                {
                    continue;
                }

                Logger.debug(TAG, "This app appears to require " + set.second.size() + " dangerous permissions: " + ArrayUtils.join(set.second) + "\nReason: " + set.first.toString());

                Explanation explanation = set.first;
                Set<Permission> permissionSet = set.second;

                if(!permissionSet.isEmpty())
                {
                    List<Permission> deadlyPermissions = new ArrayList<>(2);
                    List<Permission> permissionsToRequest = new ArrayList<>(permissionSet.size());

                    // Only permissions not yet granted are sorted. Deadly ones are collected for
                    // abort, dangerous ones are requested, and any others are ignored.
                    for(Permission permission : permissionSet)
                    {
                        if(!permission.isGranted(ConfigParseActivity.this))
                        {
                            if(permission.isDeadly())
                            {
                                Logger.warn(TAG, "This app appears to require a deadly permission: " + permission.toString());
                                deadlyPermissions.add(permission);
                            }
                            else if(permission.isDangerous())
                            {
                                permissionsToRequest.add(permission);
                            }
                        }
                    }

                    // A single ungranted deadly permission in any set stops the whole task, even
                    // if later sets remain.
                    if(!deadlyPermissions.isEmpty())
                    {
                        Logger.error(TAG, "We cannot handle deadly permissions!");
                        cancel(true);
                        return null;
                    }

                    // Every permission in this set is already granted or not dangerous, so nothing
                    // is asked and the next set is processed.
                    if(permissionsToRequest.isEmpty())
                    {
                        continue;
                    }

                    // Written by the callback on another thread and read only after innerLatch is
                    // released; AtomicBoolean makes the written value visible to this thread.
                    final AtomicBoolean permissionsGrantedFlag = new AtomicBoolean(false);

                    boolean anyRequiredPermissionIsPreviouslyDenied = false;

                    List<String> permissionsList = new ArrayList<>(permissionsToRequest.size());

                    for(Permission permission : permissionsToRequest)
                    {
                        permissionsList.add(permission.getName());

                        // Returns true once the user has denied the permission before, and one
                        // such permission is enough to show the explanation first.
                        if(ActivityCompat.shouldShowRequestPermissionRationale(ConfigParseActivity.this, permission.getName()))
                        {
                            anyRequiredPermissionIsPreviouslyDenied = true;
                        }
                    }

                    // the user denied some of these before, so explain them first and wait for the user to accept
                    if(anyRequiredPermissionIsPreviouslyDenied)
                    {
                        Logger.warn(TAG, "Looks like we have requested these permissions before and the user denied them; launching explanation dialog");

                        CountDownLatch newLatch;

                        synchronized (explanationLock)
                        {
                            // Counting down the previous latch releases anyone still waiting on
                            // it. The new latch is then installed under the lock, so
                            // onExplanationAccepted releases this one. The local copy keeps this
                            // thread waiting on its own latch even if the field is replaced.
                            explanationLatch.countDown();
                            explanationLatch = newLatch = new CountDownLatch(1);
                        }

                        DialogHelper.showDialog(ConfigParseActivity.this, TAG, ExplanationDialogs.create(ConfigParseActivity.this, explanation));

                        try
                        {
                            // Blocks until onExplanationAccepted counts down the current latch.
                            newLatch.await();
                        }
                        catch (InterruptedException e)
                        {
                            Logger.error(TAG, "Interrupted while waiting for permission explanations to be accepted!", e);
                            cancel(true);
                            return null;
                        }
                    }

                    // One-shot latch; whichever callback method fires releases it through
                    // setResult.
                    final CountDownLatch innerLatch = new CountDownLatch(1);

                    PermissionRequester.PermissionRequestCallback callback = new PermissionRequester.PermissionRequestCallback()
                    {
                        private void setResult(boolean granted)
                        {
                            permissionsGrantedFlag.set(granted);
                            innerLatch.countDown();
                        }

                        @Override
                        public final void onPermissionsResult(String[] permissions, int[] results)
                        {
                            boolean allGranted = true;

                            // allGranted stays true only if every result is granted. For example,
                            // results [GRANTED, DENIED] give false, and empty arrays give true.
                            for(int n = 0; n < permissions.length; n++)
                            {
                                boolean granted = (results[n] == PackageManager.PERMISSION_GRANTED);
                                String msg = "Permission " + permissions[n] + ": " + (granted ? "GRANTED" : "DENIED");

                                if(granted)
                                {
                                    Logger.debug(TAG, msg);
                                }
                                else
                                {
                                    Logger.error(TAG, msg);
                                }

                                allGranted &= granted;
                            }

                            setResult(allGranted);
                        }

                        @Override
                        public final void onRequestRedundant()
                        {
                            Logger.warn(TAG, "Request for permissions was redundant (we already have all the permissions we need)!");
                            // A redundant request means everything is already held, so it counts
                            // as success.
                            setResult(true);
                        }

                        @Override
                        public final void onRequestCancelled()
                        {
                            Logger.error(TAG, "Request for permissions was cancelled!");
                            setResult(false);
                        }
                    };

                    // One of the callback methods must run, or innerLatch.await below blocks this
                    // thread indefinitely.
                    requestPermissions(callback, permissionsList);

                    try
                    {
                        innerLatch.await();
                    }
                    catch (InterruptedException e)
                    {
                        Logger.error(TAG, "Interrupted while waiting for permissions request to go through!", e);
                        cancel(true);
                        return null;
                    }

                    // Partial denial is tolerated: every permission in the whole set is checked
                    // again, and only a required permission that is still ungranted aborts the
                    // task. Denied optional permissions let the task continue.
                    if(!permissionsGrantedFlag.get())
                    {
                        Logger.warn(TAG, "We failed to get all permissions; double checking to see if we at least have the required ones...");

                        for(Permission permission : permissionSet) {
                            if (permission.isRequired() && !permission.isGranted(ConfigParseActivity.this)) {
                                Logger.error(TAG, "We failed to get required permission [" + permission.toString() + "]; aborting config parse!");
                                cancel(true);
                                return null;
                            }
                        }
                    }
                }

                Logger.debug(TAG,
                        "Done requesting permissions set: " + ArrayUtils.join(set.second) +
                        "\nReason: " + set.first.toString());
            }

            Logger.debug(TAG, "We got enough permissions to continue the config fetch!");

            return null;
        }

        @Override
        protected final void onPostExecute(Void unused) {
            this.finishTask();
        }

        @Override
        protected final void onCancelled(Void unused) {
            this.finishTask();
        }

        private void finishTask() {
            // True on every cancel(true) path. In that case the config load is cancelled and the
            // activity finishes, and the latch is still released so that waiters wake up.
            if (this.isCancelled()) {
                Logger.error(TAG, "Permissions task reported some kind of failure; canceling config parse");
                cancelConfigLoad();
                ConfigParseActivity.this.finish();
            }

            this.latch.countDown();
        }

        public final void awaitTask() throws InterruptedException {
            this.latch.await();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Interface Implementation: ConfigLoader.ConfigLoadListener">
    @Override
    public final void onProgress(float percentage) {
        // progress is not shown
    }

    @Override
    public final void onConfigLoadFailed(@NonNull ConfigLoader.LoadError error) {
        Throwable exception = error.getException(true);

        Logger.error(TAG, "Failed to initialize config:\n" + error.toString());
        handleError(exception);
    }

    @Override
    public final void onConfigRetry() {
        super.onConfigRetry();
        // After the base retry handling, a fresh loader replaces the current one.
        this.startConfigLoad();
    }

    @Override
    public final void onConfigTimeout() {
        Logger.error(TAG, "Timeout reached while waiting for config");
        // Wraps the timeout so it goes through the same failure handling as a load error.
        reportError(new Exception("Timeout reached while waiting for config"));
    }
    // </editor-fold>

    // <editor-fold desc="Interface Implementation: ExplanationDialogs.ExplanationListener">
    @Override
    public final void onExplanationAccepted(@NonNull Explanation explanation) {
        // used to stop the permissions thread from waiting for a new dialog
        Logger.debug(TAG, "User has accepted permissions explanation: " + explanation);
        // Releases whichever explanation latch is current. When no explanation is pending, that
        // latch is already at 0 and is unaffected.
        this.explanationLatch.countDown();
    }
    // </editor-fold>

    // <editor-fold desc="Interface Implementation: OfflineHandler.OfflineListener">
    @Override
    public final void onOfflineState() {
        // When online, the flow continues to the update check. When offline, a dialog shows the
        // configured offline message, or the generic string if that message is empty.
        if(!ConfigManager.getOfflineState().isOffline()) {
            this.checkForUpdate();
        } else {
            String offlineMessage = ConfigManager.getConfig().getOfflineMessage();

            if (
                    !DialogHelper.showDialog(this,
                            "offline_warning_dialog",
                            OfflineHandler.create(this, TextUtils.isEmpty(offlineMessage) ? getString(R.string.offline_warning_message_general) : offlineMessage))
                    )
            {
                Logger.error(TAG, "Could not show offline warning dialog.");
                reportError(new IllegalStateException("Could not show offline warning dialog"));
                return;
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Interface Implementation: UpdateDialogs.UpdateListener">
    @Override
    public final void onExit() {
        finish();
    }

    @Override
    public final void onNavigationProceed() {
        this.proceedToNextScreen();
    }

    @Override
    public final void redirectToAppStore() {
        Logger.debug(TAG, "Attempt to redirect the user to the source app store...");

        // If the store cannot be opened, an error is reported and the activity stays open. On
        // success, finishAffinity closes this task's activities.
        boolean launchedSuccessfully = AppStore.open(this);
        if(!launchedSuccessfully) {
            Logger.error(TAG, "Failed to bring user to app store");
            reportError(new IllegalStateException("Could not show forced update warning dialog"));
            return;
        }

        finishAffinity();
    }

    @Override
    public final void onSplashComplete() {
        this.proceedToNextScreen();
    }
    // </editor-fold>

    // <editor-fold desc="Activity Lifecycle">
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_parse);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The primary colour is darkened by 0.2 before being applied to the status bar; this
            // runs only on Lollipop or later.
            setStatusBarColor(ArrayUtils.adjustBrightness(getResources().getColor(R.color.colorPrimary), -0.2F));
        }

        if(AppConstants.IS_DEVELOPMENT)
        {
            // Only in development builds with a local config and no network: prerequisites pause
            // until the user taps continue on the Snackbar.
            if(AppConstants.USE_LOCAL_CONFIG && !DisplayUtils.isNetworkConnected(this))
            {
                Logger.error(TAG, "We do not appear to have an internet connection while using a local config.");

                // Replaced before the Snackbar appears, so waitForPrerequisites blocks on it until
                // the button is tapped.
                this.localConfigLatch = new CountDownLatch(1);

                DialogHelper.makeSnackbar(this,
                        getResources().getString(R.string.local_config_with_no_network),
                        Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.error_continue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        localConfigLatch.countDown();
                    }
                })
                .show();
            }
        }

        // device status checks
        if(PlayServicesUtils.isSupported(this))
        {
            PlayServicesStatus.Status status = PlayServicesStatus.check(this);
            if(!status.isAvailable())
            {
                Logger.error(TAG, "Play services appears to be unavailable or out of date");

                // No prompt is shown on debug builds, televisions, or products whose name contains
                // "sdk"; the latch stays at 0, so nothing waits.
                if(AppBootstrap.isDebugBuild() || AppBootstrap.isTelevision() || Build.PRODUCT.matches(".*_?sdk_?.*"))
                {
                    Logger.warn(TAG, "User was not notified of play services version issue");
                }
                else
                {
                    this.playServicesLatch = new CountDownLatch(1);

                    DialogHelper.makeSnackbar(this,
                            getResources().getString(R.string.play_services_out_of_date) + " (" + status.getDescription() + ")",
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.error_continue, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlayServicesUtils.promptUpdate(ConfigParseActivity.this);
                            // The tap both prompts an update and releases the latch, so
                            // prerequisites do not wait for the update itself.
                            playServicesLatch.countDown();
                        }
                    })
                    .show();
                }
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Every start begins a new load, and onStop cancels it, so a load runs only between
        // onStart and onStop.
        this.startConfigLoad();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        this.cancelConfigLoad();
    }
    // </editor-fold>

    // <editor-fold desc="Overridables Implementation">
    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    protected final boolean usesSplashLayout() {
        return true;
    }
    // </editor-fold>

    // <editor-fold desc="Logic">
    private void reportError(Throwable error) {
        // Wraps any failure in a LoadError so that all errors are handled by onConfigLoadFailed.
        this.onConfigLoadFailed(new ConfigLoader.LoadError().setException(error));
    }

    /**
     * Synchronized with cancelConfigLoad on the activity, so a start and a cancel never interleave
     * on configLoader.
     */
    private synchronized void startConfigLoad() {
        this.configLoader = ConfigLoader.start(getApplication(),
                ConfigParseActivity.this,
                getIntent().getStringExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION"),
                1000L);
    }

    private synchronized void cancelConfigLoad() {
        if(this.configLoader != null)
        {
            // Clearing the field afterwards makes a second cancel a no-op.
            this.configLoader.cancel(true);
        }
        this.configLoader = null;
    }

    /**
     * Wait for all the prerequisite operations to have happened before returning. This method is
     *   blocking.
     *
     * @throws InterruptedException Thrown when interrupted while waiting
     */
    @Override
    public final void waitForPrerequisites() throws InterruptedException {
        // Each latch is at count 0 unless onCreate replaced it; in that case this call waits for
        // the user's Snackbar tap.
        this.playServicesLatch.await();
        this.localConfigLatch.await();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            synchronized (this.permissionLock) {
                // Holding permissionLock while waiting makes concurrent callers queue, and every
                // caller after the first just awaits the existing task.
                if (this.permissionTask != null) {
                    this.permissionTask.awaitTask();
                    return;
                }

                // Selects only dangerous permissions not yet granted; when no sets remain, this
                // method returns without creating a task.
                List<Pair<Explanation, Set<Permission>>> dangerousPermissions = DelegationRegistry.getInstance()
                        .getPermissionSets(new Predicate<Permission>() {
                            @Override
                            public final boolean test(Permission permission) {
                                // already granted permissions don't need to be requested
                                return (permission.isDangerous() && !permission.isGranted(ConfigParseActivity.this));
                            }
                        });
                if (dangerousPermissions.isEmpty()) {
                    return;
                }

                this.permissionTask = new PermissionTask(dangerousPermissions);
                TaskExecutor.execute(this.permissionTask);

                // Blocks the calling thread until finishTask runs. After a cancelled task this
                // still returns normally, although the activity has been told to finish.
                this.permissionTask.awaitTask();
            }
        }
    }

    @SuppressLint("SwitchIntDef")
    private void checkForUpdate()
    {
        UpdateInfo updateInfo = ConfigManager.getConfig().getUpdateInfo();

        int requiredUpdateType;

        // Missing update information is treated the same as UPDATE_NONE.
        if(updateInfo != null)
        {
            requiredUpdateType = updateInfo.getUpdateType();
        }
        else
        {
            // no update information: treat as no update required
            requiredUpdateType = UpdateInfo.UPDATE_NONE;
        }

        // UPDATE_FORCED and UPDATE_OPTIONAL both show the update dialog, and any other type
        // throws.
        if(requiredUpdateType != UpdateInfo.UPDATE_NONE)
        {
            Logger.debug(TAG, "Update is available, showing update dialog (" + requiredUpdateType + ")");

            switch(requiredUpdateType)
            {
                case UpdateInfo.UPDATE_FORCED:
                case UpdateInfo.UPDATE_OPTIONAL:
                    try
                    {
                        // A false return from showDialog, or an InvalidParameterException while
                        // creating or showing the dialog, is reported as a load error.
                        if (
                                !DialogHelper.showDialog(this,
                                        UpdateDialogs.DIALOG_TAG,
                                        UpdateDialogs.create(this, updateInfo))
                                )
                        {
                            Logger.error(TAG, "Could not show forced update warning dialog.");
                            reportError(new IllegalStateException("Could not show forced update warning dialog"));
                            return;
                        }
                    }
                    catch (InvalidParameterException e)
                    {
                        Logger.error(TAG, "Could not show forced update warning dialog.", e);
                        reportError(e);
                        return;
                    }
                    break;

                default:
                    // Any update type other than forced or optional throws out of checkForUpdate.
                    throw new RuntimeException("Unhandled update type: " + requiredUpdateType);
            }
        }
        else
        {
            this.proceedToNextScreen();
        }
    }

    private void proceedToNextScreen() {
        // A forwarded intent takes priority and skips the authentication check entirely.
        Intent launchIntent = this.getForwardedIntent();
        if (launchIntent != null) {
            Logger.warn(TAG, "Resolving forwarded intent instead of normal transition");

            startActivity(launchIntent);
        } else {
            try {
                boolean allowSplashCompletion = true;

                AuthenticationState appState = ConfigManager.getConfig().getAuthenticationState();

                // A null authentication state allows splash completion; only a non-null state that
                // fails validate blocks it.
                if ((appState != null) && !appState.validate(false, true)) {
                    //  the authentication state was not ready, and the authentication provider handled it
                    Logger.warn(TAG, "Our configured authentication state was not valid for normal splash completion" +
                            " - authentication provider handled it; check authentication provider logs for details.");
                    allowSplashCompletion = false;
                }

                if (allowSplashCompletion) {
                    startActivity(
                            (DelegationRegistry.getInstance()
                                    .getIntentDelegate()
                                    .createEntryIntent(this, null)));
                }
            } catch (IntentGenerator.VideaIntentNotAvailable e) {
                // When no entry intent is available, the error is reported and the configuration
                // is reloaded, and the early return leaves this activity open.
                reportError(e);

                ConfigManager.getInstance()
                        .reload(getApplication());

                return;
            }
        }

        // Reached after launching the forwarded intent, after launching the entry intent, or when
        // completion was blocked; the activity finishes in all three cases.
        this.finish();
    }
    // </editor-fold>
}
