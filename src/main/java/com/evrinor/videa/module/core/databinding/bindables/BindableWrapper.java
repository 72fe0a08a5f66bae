/*
 * Holds one bindable, possibly null, and hands it back unchanged; its text is that bindable's
 * text.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import android.support.annotation.Nullable;

/** Holds a given {@link Bindable}. */
public final class BindableWrapper implements BindableHolder
{
    @Nullable private final Bindable bindable;

    public BindableWrapper(@Nullable final Bindable bindable)
    {
        this.bindable = bindable;
    }

    @Nullable
    @Override
    public Bindable getBindable()
    {
        return this.bindable;
    }

    @Override
    public String toString()
    {
        // String.valueOf gives "null" when no bindable is held, so toString never throws.
        return String.valueOf(this.bindable);
    }
}
