package com.evrinor.videa.module.core.databinding.bindables;

import android.support.annotation.Nullable;

/** Holds a {@link Bindable}. */
public interface BindableHolder
{
    @Nullable
    Bindable getBindable();
}
