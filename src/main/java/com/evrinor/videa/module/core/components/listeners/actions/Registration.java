package com.evrinor.videa.module.core.components.listeners.actions;

/** Names the callback that does the work of one action class. */
public interface Registration
{
    Class<? extends Action> getActionClass();

    ActionCallback<?> getCallback();
}
