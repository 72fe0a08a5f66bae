package com.evrinor.videa.module.core.components.listeners.actions;

import com.evrinor.videa.module.core.components.BindableComponent;

/** Gives the dispatcher through which the actions of a screen run. */
public interface ActionProvider
{
    ActionDispatcher getActionListener(BindableComponent actionSource);
}
