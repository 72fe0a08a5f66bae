/*
 * Registers the core delegates, handlers and helpers with the shared DelegationRegistry, then
 * installs the data-binding defaults and the built-in bindable types. All of it happens in one
 * static block, which runs once, when the JVM initializes the class. The class has no instance
 * members, so initializing it is what performs the registration. Registrations run in source
 * order, and the data-binding defaults are registered before the bindable classes.
 */
package com.evrinor.videa.module.core.initialization;

import android.os.Build;
import android.support.annotation.Keep;

import com.evrinor.videa.module.core.bundled.delegates.defaults.DefaultDelegate;
import com.evrinor.videa.module.core.components.listeners.actions.DummyAction;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.BindingDispatcher;
import com.evrinor.videa.module.core.databinding.bindables.BindingFactory;
import com.evrinor.videa.module.core.databinding.bindables.BindingHub;
import com.evrinor.videa.module.core.databinding.bindables.BindableRegistry;
import com.evrinor.videa.module.core.databinding.bindables.DetailBindable;
import com.evrinor.videa.module.core.databinding.bindables.ResultBindable;
import com.evrinor.videa.module.core.databinding.bindables.StateBindable;
import com.evrinor.videa.module.core.databinding.bindables.StringBindable;
import com.evrinor.videa.module.core.databinding.bindables.ValueBindable;
import com.evrinor.videa.module.core.delegation.Delegate;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.ModuleDelegate;
import com.evrinor.videa.module.core.delegation.StaticInitializer;
import com.evrinor.videa.module.core.helpers.ModuleHelper;
import com.evrinor.videa.module.core.iap.IAPBindable;
import com.evrinor.videa.module.core.videoplayers.controls.NougatPlayerControlsDelegate;
import com.evrinor.videa.module.core.videoplayers.controls.PlayerControlsDelegate;

@Keep
public final class CoreStaticInitializer implements StaticInitializer
{
    static
    {
        DelegationRegistry r = DelegationRegistry.getInstance();
        r.register(new CoreDelegate());
        r.register(DummyAction.getHandler());
        r.register(ModuleHelper.getInstance());
        // The same shared instance is passed twice, cast once to Delegate and once to
        // ModuleDelegate. Each cast picks the register overload for that type, so the one object
        // is registered under both roles.
        DefaultDelegate d = DefaultDelegate.getInstance();
        r.register((Delegate)d);
        r.register((ModuleDelegate)d);

        r.register(new PlayerControlsDelegate());

        // PlayerControlsDelegate is always registered above. The Nougat variant is added on top of
        // it only on API 24 (N) or newer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            r.register(new NougatPlayerControlsDelegate());
        }

        // This runs before the bindable registrations that follow.
        DataBinder.registerDefaults();

        // register default bindable classes..
        BindingHub.register();
        ValueBindable.register();
        StringBindable.register();
        BindingFactory.register();
        StateBindable.register();
        IAPBindable.registerBindings();
        DetailBindable.register();
        BindableRegistry.register();
        BindingDispatcher.register();

        ResultBindable.register();
    }
}
