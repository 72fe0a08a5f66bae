package com.evrinor.videa.module.core.components.viewgroups;

/** A view that adds padding given from outside (left, top, right, bottom) to its own. */
public interface PaddingAwareView
{
    void setAdditionalPadding(int[] padding);
}
