package com.evrinor.videa.module.core.delegation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.evrinor.videa.module.core.config.AppConfig;
import com.evrinor.videa.module.core.config.ConfigLoader;
import com.evrinor.videa.module.core.permissions.Explanation;
import com.evrinor.videa.module.core.permissions.Permission;

import java.util.List;
import java.util.Set;

/**
 * A module's part in the app's start: it may take over a launch, and says which permissions it
 * needs.
 */
public interface ModuleDelegate
{
    /** Takes over the launch of the given activity; true when it has. */
    boolean handleIntent(Activity activity);

    /** The permissions this module asks for, each set with its explanation. */
    List<Pair<Explanation, Set<Permission>>> getPermissionSets();

    /** The module delegate that says which intents start the app and its first screen. */
    interface IntentDelegate extends ModuleDelegate
    {
        /** The key under which intents carry this delegate's own extras. */
        String getExtrasKey();

        /** The intent of the first screen of a configured app. */
        Intent createEntryIntent(Context context, Bundle extras);

        /** The intent that starts an app that is not configured yet. */
        Intent createStartupIntent(Context context, Bundle extras);
    }

    /** The module delegate that starts the app on an edition's configuration. */
    interface EditionLauncher extends ModuleDelegate
    {
        /** The intent that loads the configuration at the location. */
        Intent createLaunchIntent(Context context, String configLocation, Bundle extras);
    }

    /** Hears that a configuration was loaded. */
    interface ModuleDelegateListener
    {
        void onConfigLoaded(Application app, AppConfig config, ConfigLoader.ConfigLoadListener statusListener);
    }
}
