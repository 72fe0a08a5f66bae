/*
 * Walks the startup path from StartActivity through ConfigParseActivity, the splash that loads a
 * configuration, to the first screen. The tests cover a first and a repeat launch, a UI
 * configuration without an activity, failed and malformed loads with Retry and Cancel, an offline
 * start, optional and forced updates, and a required permission that is refused. A local HTTP
 * server controlled by the AppTestSupport rule serves the configurations, so stopping it simulates
 * no network. The splash and dialog helpers build the splash for a location and wait for a tagged
 * dialog, whose buttons the tests then press.
 */
package com.evrinor.videa.module.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.screens.SimpleScreenActivity;
import com.evrinor.videa.module.core.activities.screens.ToolbarScreenActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.update.UpdateDialogs;
import com.evrinor.videa.module.core.permissions.Explanation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest
{
    /**
     * This is the local server that the AppTestSupport rule starts and stops; test configurations
     * and content are fetched from it by path.
     */
    private static final String SERVER = "http://127.0.0.1:8765";

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Builds and sets up the splash for a configuration location. The tests that pass null still
     * load a configuration, as on a normal launch.
     */
    private static ActivityController<ConfigParseActivity> splash(final String location)
    {
        return Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", location)).setup();
    }

    /**
     * Waits until the fragment with this tag is attached and has created its dialog, then returns
     * that dialog. The one-element array carries the fragment out of the lambda.
     */
    public static AlertDialog dialog(final FragmentActivity activity, final String tag) throws Exception
    {
        final DialogFragment[] fragment = new DialogFragment[1];
        AppTestSupport.waitFor(() -> (fragment[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && fragment[0].getDialog() != null);
        return (AlertDialog) fragment[0].getDialog();
    }

    @Test
    public void firstLaunchLoadsTheConfigurationAndOpensTheFirstScreen() throws Exception
    {
        // During setup StartActivity hands off to the splash and finishes.
        final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final Intent splash = AppTestSupport.nextStarted(start);
        assertEquals(ConfigParseActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(start.isFinishing());

        final Activity parse = AppTestSupport.launch(splash).get();
        final Intent screen = AppTestSupport.nextStarted(parse);
        assertEquals(ToolbarScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(ConfigManager.getInstance().isConfigured());

        // Once the app is configured, a new StartActivity skips the splash and opens the first
        // screen directly.
        final Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(ToolbarScreenActivity.class.getName(), AppTestSupport.nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void aUiConfigurationThatNamesNoActivityOpensInTheSimpleScreen() throws Exception
    {
        // The UI configuration in resolvers.json names no activity, so SimpleScreenActivity is
        // used.
        final Intent screen = AppTestSupport.nextStarted(splash(SERVER + "/test/resolvers.json").get());
        assertEquals(SimpleScreenActivity.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsRetryLoadsAgain() throws Exception
    {
        // With the server down the first load fails. The server is started again before Retry is
        // pressed, so the second load succeeds.
        app.stopServer();
        final ConfigParseActivity parse = splash(null).get();
        app.startServer();
        dialog(parse, "error_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ToolbarScreenActivity.class.getName(), AppTestSupport.nextStarted(parse).getComponent().getClassName());

        // This file does not parse as a configuration. Its error dialog's negative button ends the
        // splash.
        final ConfigParseActivity malformed = splash(SERVER + "/content/featured.json").get();
        dialog(malformed, "error_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(malformed::isFinishing);
    }

    @Test
    public void anOfflineStartShowsTheConfiguredOfflineMessage() throws Exception
    {
        // A first successful load stores a configuration. The reset then forces a new load, which
        // runs offline because the server is down.
        AppTestSupport.nextStarted(splash(null).get());
        ConfigManager.getInstance().reset((Application) RuntimeEnvironment.getApplication());
        app.stopServer();

        final ConfigParseActivity offline = splash(null).get();
        final AlertDialog notice = dialog(offline, "offline_warning_dialog");
        assertTrue(ConfigManager.getOfflineState().isOffline());
        assertTrue(AppTestSupport.texts(notice.getWindow().getDecorView()).contains("You are offline. The app shows what it loaded last."));

        app.startServer();
        // Confirming the offline notice carries on to the first screen.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ToolbarScreenActivity.class.getName(), AppTestSupport.nextStarted(offline).getComponent().getClassName());
    }

    @Test
    public void updatesAreOfferedOrForced() throws Exception
    {
        final ConfigParseActivity optional = splash(SERVER + "/test/update-optional.json").get();
        // Declining an optional update carries on to that configuration's screen.
        dialog(optional, UpdateDialogs.DIALOG_TAG).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SimpleScreenActivity.class.getName(), AppTestSupport.nextStarted(optional).getComponent().getClassName());

        final ConfigParseActivity forced = splash(SERVER + "/test/update-forced.json").get();
        // Accepting a forced update opens the store page for this package and ends the splash.
        dialog(forced, UpdateDialogs.DIALOG_TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent store = AppTestSupport.nextStarted(forced);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + forced.getPackageName(), store.getDataString());
        assertTrue(forced.isFinishing());
    }

    @Test
    public void aDeniedRequiredPermissionIsExplainedThenItsRefusalEndsTheSplash() throws Exception
    {
        final ActivityController<ConfigParseActivity> controller = Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", SERVER + "/test/permissions.json"));
        // The shadow is taken before setup so that it records the permission request made during
        // startup. The rationale flag is also set early, so the explanation dialog comes first.
        final ShadowActivity shadow = shadowOf(controller.get());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS", true);
        final ConfigParseActivity parse = controller.setup().get();

        final AlertDialog explanation = dialog(parse, "ConfigParseActivity");
        assertTrue(AppTestSupport.texts(explanation.getWindow().getDecorView()).contains("The app tells you when downloads finish."));
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ShadowActivity.PermissionsRequest[] request = new ShadowActivity.PermissionsRequest[1];
        AppTestSupport.waitFor(() -> (request[0] = shadow.getLastRequestedPermission()) != null);
        assertEquals("android.permission.POST_NOTIFICATIONS", request[0].requestedPermissions[0]);
        // The denial is delivered by hand, with the request code and permissions of the recorded
        // request.
        parse.onRequestPermissionsResult(request[0].requestCode, request[0].requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.waitFor(parse::isFinishing);
        assertNotNull(request[0]);
    }

    @Test
    public void explanationsWithTheSameTextAreOneEntryInASet()
    {
        // Both explanations have the same title and text and differ only in the number, yet they
        // collapse to one entry. So equals and hashCode treat these two as the same.
        assertEquals(1, new HashSet<>(List.of(new Explanation("Notifications", "The app tells you when downloads finish.", 1),
                new Explanation("Notifications", "The app tells you when downloads finish.", 2))).size());
    }
}
