package com.evrinor.videa.module.core.components;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;

/** A node of a component tree: it knows its parent and the dispatcher its actions run through. */
public abstract class ComponentBase
{
    @Nullable private final ComponentBase parent;

    protected ComponentBase(@Nullable final ComponentBase parent)
    {
        this.parent = parent;
    }

    @Nullable
    public final ComponentBase getParent()
    {
        return this.parent;
    }

    /** The dispatcher of this component's actions: its parent's, else the app-wide one. */
    @NonNull
    public ActionDispatcher getActionManager()
    {
        return (this.parent != null) ? this.parent.getActionManager() : AppActionDispatcher.getInstance();
    }
}
