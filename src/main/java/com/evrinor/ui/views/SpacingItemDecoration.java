package com.evrinor.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given spacing, in pixels, between the items of a list laid out in the given number of
 * spans along the given orientation ({@link RecyclerView#HORIZONTAL} or {@link RecyclerView#VERTICAL}).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int orientation;
    private final int spacing;

    public SpacingItemDecoration(final int spanCount, final int orientation, final int spacing) {
        this.spanCount = Math.max(1, spanCount);
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int before = (position >= spanCount) ? spacing : 0;
        final int across = ((position % spanCount) > 0) ? spacing : 0;

        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, across, 0, 0);
        } else {
            outRect.set(across, before, 0, 0);
        }
    }
}
