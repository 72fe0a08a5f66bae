package com.evrinor.ui.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

/** View tree helpers. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Returns the nearest ancestor of the view (the view included) of the given type, or null. */
    @Nullable
    public static <T> T findAncestor(@NonNull final View view, @NonNull final Class<T> type) {
        Object current = view;

        while (current != null) {
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            current = (current instanceof View) ? ((View) current).getParent() : ((ViewParent) current).getParent();
        }

        return null;
    }
}
