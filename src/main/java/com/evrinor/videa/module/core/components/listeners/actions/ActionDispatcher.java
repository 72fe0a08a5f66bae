package com.evrinor.videa.module.core.components.listeners.actions;

/** Finds the callback that does an action's work. */
public interface ActionDispatcher
{
    /** @throws ActionNotSupportedException where no callback handles the action */
    <T extends Action> ActionCallback<? super T> dispatch(T action) throws ActionNotSupportedException;
}
