/*
 * Leaves a gap above every list item except the one at adapter position 0, and paints a filled
 * rectangle of the divider colour in that gap across the list's width inside its horizontal
 * padding. getItemOffsets makes the gap and onDraw fills it, so both use the same height.
 */
package com.evrinor.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a line of the given colour and height, in pixels, between the items of a vertical list. */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public DividerDecoration(@ColorInt final int color, final int height) {
        this.paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Position 0 gets no top offset, and every later item gets the divider height above it; a
        // view with no adapter position (-1) also gets none.
        outRect.set(0, (parent.getChildAdapterPosition(view) > 0) ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
        // Starting at 1 skips the first attached child. For each later child the rectangle ends at
        // its top, e.g. top 200 and height 2 paint from 198 to 200.
        for (int i = 1; i < parent.getChildCount(); i++) {
            final int top = parent.getChildAt(i).getTop() - height;
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }
}
