package com.evrinor.ui.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame that holds content of a set size, with spacing around it: its own size is the content's
 * plus the spacing, where a content size is set.
 */
public class ContainerLayout extends FrameLayout {

    private int contentWidth = -1;
    private int contentHeight = -1;

    public ContainerLayout(final Context context) {
        super(context);
    }

    /** Sets the horizontal and vertical spacing around the content, in pixels. */
    public ContainerLayout withSpacing(final int horizontal, final int vertical) {
        setPadding(horizontal, vertical, horizontal, vertical);
        return this;
    }

    /** Sets the size of the content, in pixels. */
    public void setContentSize(final int width, final int height) {
        this.contentWidth = width;
        this.contentHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(
                (contentWidth >= 0) ? MeasureSpec.makeMeasureSpec(contentWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY) : widthMeasureSpec,
                (contentHeight >= 0) ? MeasureSpec.makeMeasureSpec(contentHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
