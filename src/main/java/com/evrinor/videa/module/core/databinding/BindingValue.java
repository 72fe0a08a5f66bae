package com.evrinor.videa.module.core.databinding;

import android.support.annotation.Nullable;

/** A value that binding paths can be looked up in. */
public interface BindingValue
{
    /**
     * @param path the path to look up, relative to this value
     * @return the text at the path, or {@code null} where there is none
     */
    @Nullable
    String evaluate(String path);
}
