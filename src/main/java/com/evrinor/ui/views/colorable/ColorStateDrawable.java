package com.evrinor.ui.views.colorable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** A {@link StateListDrawable} whose states can each carry a colour filter. */
public class ColorStateDrawable extends StateListDrawable {

    public ColorStateDrawable(final Context context) {
        super();
    }

    /** Adds a state whose drawable shows through the given colour filter. */
    public void addFilteredState(final int[] stateSet, final Drawable drawable, final ColorFilter filter) {
        final Drawable filtered = drawable.mutate();
        filtered.setColorFilter(filter);
        addState(stateSet, filtered);
    }
}
