package com.evrinor.videa.module.core;

/** Build-wide constants of the app. */
public final class AppConstants
{
    /** Whether this is a development build. */
    public static final boolean IS_DEVELOPMENT = true;
    /** With {@link #IS_DEVELOPMENT}: whether the configuration is read from the app's bundled file. */
    public static final boolean USE_LOCAL_CONFIG = false;
    /** Whether this build starts at the edition selector, which launches the picked edition's configuration. */
    public static final boolean EDITION_SELECTOR = false;
    /** The scheme and host of the app's own deep links. */
    public static final String DEEP_LINK_SCHEME = "videa";
    public static final String DEEP_LINK_HOST = "app";
    /** Whether a screen checks the children of its root frame before it clears them. */
    public static final boolean VERIFY_CHILD_COUNT = true;
    /** The id this app is licensed under. */
    public static final String APP_ID = "com.evrinor.videa";
    /**
     * The modules' static initializers, loaded once, in this order, before the delegation registry
     * is first used; a module that is not in the build is skipped.
     */
    public static final String[] STATIC_INITIALIZERS = {
        "com.evrinor.videa.module.core.initialization.CoreStaticInitializer",
        "com.evrinor.videa.delegation.VTCStaticInitializer",
        "com.evrinor.videa.module.brightcoveplayer.delegation.BrightcoveVideoPlayerStaticInitializer",
        "com.evrinor.videa.module.firebase.messaging.delegation.FirebaseMessagingStaticInitializer",
    };

    private AppConstants()
    {
    }

    /** The app's icons for notifications: the large one, and the small one of the status bar. */
    public static final class IconPair
    {
        private IconPair()
        {
        }

        public static int getLargeIconResId()
        {
            return android.R.drawable.sym_def_app_icon;
        }

        public static int getSmallIconResId()
        {
            return android.R.drawable.sym_def_app_icon;
        }
    }
}
