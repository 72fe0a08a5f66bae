package com.evrinor.videa.module.core.components.listeners;

/** What happens to a component that its configured actions can follow. */
public enum ComponentEvent
{
    /** The component was tapped or clicked. */
    SELECT,
    /** The component's content changed. */
    CHANGE
}
