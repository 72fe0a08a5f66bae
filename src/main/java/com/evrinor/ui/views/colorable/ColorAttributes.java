package com.evrinor.ui.views.colorable;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evrinor.ui.views.R;

/** Reads the colour that a colorable view is given in XML (the {@code color} attribute). */
public final class ColorAttributes {

    private ColorAttributes() {
    }

    /** Returns the colour set on the given attributes, or the default where there is none. */
    @ColorInt
    public static int resolveColor(final Context context, @Nullable final AttributeSet attributes, @ColorInt final int defaultColor) {
        if (attributes == null) {
            return defaultColor;
        }

        final TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.ColorAttributes);
        try {
            return a.getColor(R.styleable.ColorAttributes_color, defaultColor);
        } finally {
            a.recycle();
        }
    }
}
