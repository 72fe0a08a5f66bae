package com.evrinor.videa.module.core.components.viewgroups;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame that tells its subclasses when its bounds change. */
public class BaseFrameLayout extends FrameLayout {

    private final Rect bounds = new Rect();

    public BaseFrameLayout(final Context context) {
        super(context);
    }

    public BaseFrameLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        onBoundsChanged(new Rect(bounds));
    }

    /** Called with the frame's new bounds, in its own coordinates. */
    protected void onBoundsChanged(final Rect bounds) {
    }
}
