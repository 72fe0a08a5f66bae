package com.evrinor.videa.module.brightcoveplayer.delegation;

import android.support.annotation.Keep;

import com.evrinor.videa.module.core.delegation.StaticInitializer;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;

/**
 * {@link StaticInitializer} dedicated to initializing the Brightcove video player module.
 * This involves simply registering the {@link BrightcoveVideoPlayerDelegate} into the {@link DelegationRegistry}.
 */
@Keep
public final class BrightcoveVideoPlayerStaticInitializer implements StaticInitializer
{
    // register BrightcoveVideoPlayerDelegate

    static
    {
        // Runs once, on first initialization of this class. After that, the registry holds this
        // module's only delegate instance, and loading the class by name is enough to enable the
        // player.
        DelegationRegistry.getInstance().register(new BrightcoveVideoPlayerDelegate());
    }
}
