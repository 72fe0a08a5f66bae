package com.evrinor.videa.module.core.components.listeners.actions;

import android.support.annotation.Nullable;

/**
 * A link of a dispatch chain: it handles the actions it has a callback for, and hands the others
 * to its parent.
 */
public abstract class ActionHandler implements ActionDispatcher
{
    @Nullable private final ActionDispatcher parent;

    protected ActionHandler(@Nullable final ActionDispatcher parent)
    {
        this.parent = parent;
    }

    @Override
    public final <T extends Action> ActionCallback<? super T> dispatch(final T action) throws ActionNotSupportedException
    {
        final ActionCallback<? super T> callback = this.getCallback(action);
        if (callback != null)
        {
            return callback;
        }
        if (this.parent == null)
        {
            throw new ActionNotSupportedException(String.valueOf(action));
        }
        return this.parent.dispatch(action);
    }

    /** The callback for the action, or null to hand it to the parent. */
    @Nullable
    protected abstract <T extends Action> ActionCallback<? super T> getCallback(T action);
}
