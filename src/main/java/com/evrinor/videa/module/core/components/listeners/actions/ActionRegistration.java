/*
 * Pairs one action class with the callback for it, so AppActionDispatcher can find the callback by
 * an exact class match; the shared type parameter makes the callback accept actions of that class.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

/** The callback that does the work of the actions of one class. */
public final class ActionRegistration<T extends Action> implements Registration
{
    private final Class<T> actionClass;
    private final ActionCallback<T> callback;

    public ActionRegistration(final Class<T> actionClass, final ActionCallback<T> callback)
    {
        this.actionClass = actionClass;
        this.callback = callback;
    }

    @Override
    public Class<T> getActionClass()
    {
        return this.actionClass;
    }

    @Override
    public ActionCallback<T> getCallback()
    {
        return this.callback;
    }
}
