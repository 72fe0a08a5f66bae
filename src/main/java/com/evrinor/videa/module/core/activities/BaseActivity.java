package com.evrinor.videa.module.core.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.evrinor.commonutilities.Logger;
import com.evrinor.permissions.PermissionRequester;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.dialogs.ErrorDialogFactory;

/**
 * The base of the app's activities. It carries the start flow's extras from intent to intent,
 * shows errors with a retry, and offers the hooks its subclasses override.
 */
public abstract class BaseActivity extends PermissionRequester
{
    /** The extra under which an intent carries the intent to start once the app is ready. */
    static final String EXTRA_FORWARD_INTENT = "ViewIntentParseActivity.INTENT_EXTRA_FORWARD_INTENT";
    private static final String ERROR_DIALOG_TAG = "error_dialog";

    protected final String TAG = Logger.getTag(this);

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.applyOrientation();
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            if (this.usesSplashLayout())
            {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(this.isHomeEnabled());
        }
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        this.initializeViews();
    }

    /** Whether the app starts at this activity. */
    protected boolean isEntryActivity()
    {
        return false;
    }

    /** Whether this activity restarts the app. */
    protected boolean isResetTask()
    {
        return false;
    }

    /** Whether this activity shows the splash, without an action bar. */
    protected boolean usesSplashLayout()
    {
        return false;
    }

    /** Whether the action bar shows the up arrow. */
    protected boolean isHomeEnabled()
    {
        return false;
    }

    /** Sets the orientation this activity allows; all by default. */
    protected void applyOrientation()
    {
    }

    /** Finds the activity's views, once its content is set. */
    protected void initializeViews()
    {
    }

    /** Whether back leaves this activity; otherwise the app goes to the background. */
    public boolean canGoBack()
    {
        return !this.isEntryActivity();
    }

    @Override
    public void onBackPressed()
    {
        if (this.canGoBack())
        {
            super.onBackPressed();
        }
        else
        {
            this.moveTaskToBack(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        this.onBackPressed();
        return true;
    }

    /**
     * Carries this activity's forwarded intent on to the given intent, so that it is started once
     * the app is ready; a reset starts the app anew, in a new task.
     */
    public Intent prepareIntent(final Intent intent)
    {
        final Intent forwarded = this.getIntent().getParcelableExtra(EXTRA_FORWARD_INTENT);
        if (forwarded != null && !intent.hasExtra(EXTRA_FORWARD_INTENT))
        {
            intent.putExtra(EXTRA_FORWARD_INTENT, forwarded);
        }
        if (this.isResetTask())
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /** The intent this activity was asked to start once the app is ready, or null. */
    @Nullable
    public Intent getForwardedIntent()
    {
        return this.getIntent().getParcelableExtra(EXTRA_FORWARD_INTENT);
    }

    public void setStatusBarColor(final int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.getWindow().setStatusBarColor(color);
        }
    }

    public void setToolbarColor(final int color)
    {
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** Handles an error of this activity's flow: it shows it with a retry. */
    public void handleError(final Throwable error)
    {
        Logger.error(this.TAG, "Error in " + this.getClass().getSimpleName(), error);
        this.showErrorDialog(error);
    }

    /** Shows the error, with a retry and a close. */
    public void showErrorDialog(final Throwable error)
    {
        this.hideProgress();
        if (!DialogHelper.showDialog(this, ERROR_DIALOG_TAG, ErrorDialogFactory.create(this, error)))
        {
            Logger.error(this.TAG, "Could not show the error dialog", error);
        }
    }

    /** Hides this activity's progress indicator, where it has one. */
    public void hideProgress()
    {
        final View progress = this.findViewById(R.id.activity_progress);
        if (progress != null)
        {
            progress.setVisibility(View.GONE);
        }
    }

    /** The user asked to load the configuration again. */
    public void onConfigRetry()
    {
        final View progress = this.findViewById(R.id.activity_progress);
        if (progress != null)
        {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /** Answers the error dialog: a retry, or a close. */
    public final void onErrorDialogAnswered(final boolean retry)
    {
        if (retry)
        {
            this.onConnectionErrorRetry();
        }
        else
        {
            this.onConnectionErrorDismissed();
        }
    }

    /** The user asked to retry after an error: the configuration loads again. */
    public void onConnectionErrorRetry()
    {
        this.onConfigRetry();
    }

    /** The user closed the error: this activity ends. */
    protected void onConnectionErrorDismissed()
    {
        this.finish();
    }
}
