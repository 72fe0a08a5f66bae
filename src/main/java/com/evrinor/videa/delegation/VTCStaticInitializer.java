package com.evrinor.videa.delegation;

import android.support.annotation.Keep;

import com.evrinor.videa.module.core.delegation.StaticInitializer;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;

/**
 * Registers the {@link VtcDelegate} which enables the use of the Vtc module.
 * @see VtcDelegate
 * @see com.evrinor.videa.module.core.delegation.StaticInitializer
 */
@Keep
public final class VTCStaticInitializer implements StaticInitializer
{
    /**
     * Runs once, when this class is first initialized, so loading the class is all it takes to
     * register the delegate.
     */
    static
    {
        // Registers the VTC delegate with the shared registry, which every module reaches through
        // the same getInstance call.
        DelegationRegistry.getInstance().register(VtcDelegate.create());
    }

}
