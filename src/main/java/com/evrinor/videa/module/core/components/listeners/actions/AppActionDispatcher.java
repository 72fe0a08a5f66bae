/*
 * Finds an action's callback by searching every registered action delegate, starting with the
 * action's own class and then moving up its superclasses. The closest class that has a
 * registration wins. If no class in the chain has one, ActionNotSupportedException is thrown.
 * cancelDownload is a static shortcut that sends its result straight to a listener.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.delegation.ActionDelegate;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.offlinedownloads.OfflineProvider;

/**
 * The app-wide dispatcher: it finds the callback that the registered action delegates give for
 * an action's class, or for its nearest superclass.
 */
public final class AppActionDispatcher implements ActionDispatcher
{
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppActionDispatcher INSTANCE = new AppActionDispatcher();

    private AppActionDispatcher()
    {
    }

    @NonNull
    public static AppActionDispatcher getInstance()
    {
        return INSTANCE;
    }

    /** Cancels the asset's offline download; the listener hears whether there was one. */
    public static void cancelDownload(@NonNull final String uid, @Nullable final ActionCallback.Listener listener)
    {
        final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();
        // The listener hears false when the configuration has no offline provider, and
        // cancelDownload is then never called.
        ActionCallback.Results.complete(listener, provider != null && provider.cancelDownload(uid));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Action> ActionCallback<? super T> dispatch(final T action) throws ActionNotSupportedException
    {
        // Walks from the concrete class towards Object and stops at the first class that is not an
        // Action. For example, with B extends A, a registration for A serves a B when none names
        // B.
        for (Class<?> type = action.getClass(); Action.class.isAssignableFrom(type); type = type.getSuperclass())
        {
            for (final ActionDelegate delegate : DelegationRegistry.getInstance().getActionDelegates())
            {
                for (final Registration registration : delegate.getRegistrations())
                {
                    // The match uses ==, so a registration is found only for a class in the chain
                    // itself; at one level, the first delegate in registry order wins.
                    if (registration.getActionClass() == type)
                    {
                        // The registered class is T or one of T's superclasses, so its callback
                        // accepts a T, which is why this cast holds.
                        return (ActionCallback<? super T>) registration.getCallback();
                    }
                }
            }
        }
        throw new ActionNotSupportedException(String.valueOf(action));
    }
}
