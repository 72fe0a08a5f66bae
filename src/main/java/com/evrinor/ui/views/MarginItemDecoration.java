/*
 * Gives each item of a list one fixed set of left, top, right and bottom offsets, whatever its
 * position.
 */
package com.evrinor.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Gives every item of a list the same margins, in pixels. */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public MarginItemDecoration(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Offsets of neighbouring items add up: with top 8 and bottom 8, two stacked items sit 16
        // pixels apart.
        outRect.set(left, top, right, bottom);
    }
}
