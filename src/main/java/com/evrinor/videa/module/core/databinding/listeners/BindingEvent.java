package com.evrinor.videa.module.core.databinding.listeners;

/** A change of a binding field's value. */
public final class BindingEvent
{
    private final String field;

    public BindingEvent(final String field)
    {
        this.field = field;
    }

    /** The field that changed. */
    public String getField()
    {
        return this.field;
    }

    @Override
    public String toString()
    {
        return "BindingEvent[" + this.field + "]";
    }
}
