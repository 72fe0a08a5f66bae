package com.evrinor.videa.module.core.activities.lifecycle;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.evrinor.videa.module.core.activities.BaseActivity;
import com.evrinor.videa.module.core.activities.StartActivity;
import com.evrinor.videa.module.core.config.ConfigManager;

/**
 * An Activity responsible for restarting the application in a clean state.
 */
public final class ResetActivity extends BaseActivity {
    /**
     * Creates a new Intent with which to start this activity.
     *
     * @param application The Application requesting creation of the Intent.
     * @return An Intent with which to start this activity with.
     */
    public static Intent createIntent(final Application application) {
        return new Intent(application, ResetActivity.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Perform the application reset.
        ConfigManager.getInstance().reset(this.getApplication());

        // ALWAYS finish this activity and close any tasks.
        ActivityCompat.finishAffinity(ResetActivity.this);

        // Restart the app at the StartActivity, just like a normal app launch.
        final Intent intent = Intent.makeRestartActivityTask(new ComponentName(this.getApplication(),
                StartActivity.class));
        // Started from the Application context, not this finishing activity;
        // makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK, which that context requires, and
        // FLAG_ACTIVITY_CLEAR_TASK, so StartActivity becomes the root of a fresh task.
        this.getApplication().startActivity(this.prepareIntent(intent));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isResetTask() {
        // Always true for this activity, so BaseActivity can treat it as the one performing the
        // reset.
        return true;
    }
}
