package com.evrinor.videa.module.core.delegation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.config.UIConfig;
import com.evrinor.videa.module.core.config.ConfigManager;

/**
 * Makes the intents of screen activities: the activity that the UI configuration in use names,
 * {@code com.evrinor.videa.module.core.activities.screens.<activity>Activity}.
 */
public final class IntentFactory
{
    private static final String SCREENS_PACKAGE = "com.evrinor.videa.module.core.activities.screens.";

    private IntentFactory()
    {
    }

    /**
     * @throws IntentGenerator.VideaIntentNotAvailable where no UI configuration is in use
     */
    @NonNull
    public static Intent createScreenIntent(@NonNull final Context context, @Nullable final Bundle extras)
    {
        final UIConfig config = ConfigManager.getCurrentConfig();
        if (config == null)
        {
            throw new IntentGenerator.VideaIntentNotAvailable("No UI configuration is in use");
        }
        final Intent intent = new Intent().setClassName(context, SCREENS_PACKAGE + config.getActivity() + "Activity");
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        return intent;
    }
}
