package com.evrinor.commonutilities;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import com.evrinor.videa.module.core.delegation.DelegationRegistry;

/**
 * The application: on creation it records the process state that static helpers read (the form
 * factor and whether this is a debug build), then registers the modules, whichever component the
 * process was started for.
 */
public class AppBootstrap extends Application {

    public static final int FORM_FACTOR_PHONE = 0;
    public static final int FORM_FACTOR_TABLET = 1;
    public static final int FORM_FACTOR_TV = 2;

    private static AppBootstrap instance;
    private static int formFactor = FORM_FACTOR_PHONE;
    private static boolean debugBuild;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if ((uiModeManager != null) && (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)) {
            formFactor = FORM_FACTOR_TV;
        } else {
            formFactor = (getResources().getConfiguration().smallestScreenWidthDp >= 600) ? FORM_FACTOR_TABLET : FORM_FACTOR_PHONE;
        }

        debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        DelegationRegistry.getInstance();
    }

    /** Returns the running application. */
    public static AppBootstrap getInstance() {
        return instance;
    }

    /** Returns the form factor: {@link #FORM_FACTOR_PHONE}, {@link #FORM_FACTOR_TABLET} or {@link #FORM_FACTOR_TV}. */
    public static int getFormFactor() {
        return formFactor;
    }

    public static boolean isTelevision() {
        return formFactor == FORM_FACTOR_TV;
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }
}
