/*
 * A configured background, offered both as a drawable and as a plain colour integer.
 */
package com.evrinor.videa.module.core.views;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/** A configured background. */
public interface Background
{
    @NonNull
    Drawable getDrawable();

    int getColor();
}
