package com.evrinor.commonutilities;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/** Bitmap helpers. */
public final class BitmapUtils {

    /** Which edges {@link #trim} cuts. */
    public enum TrimMode {
        MODE_LEFT_RIGHT,
        MODE_TOP_BOTTOM,
        MODE_ALL
    }

    private BitmapUtils() {
    }

    /**
     * Cuts from the chosen edges the rows and columns whose pixels are all of the given colour.
     *
     * @param recycle whether to recycle the source when a new bitmap is returned
     * @return the trimmed bitmap; the source itself when nothing is cut or all of it would be
     */
    @NonNull
    public static Bitmap trim(@NonNull final Bitmap source, @ColorInt final int color, final boolean recycle, @NonNull final TrimMode mode) {
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int left = 0, right = width - 1, top = 0, bottom = height - 1;
        if (mode != TrimMode.MODE_TOP_BOTTOM) {
            while ((left <= right) && isColumn(pixels, width, height, left, color)) left++;
            while ((right > left) && isColumn(pixels, width, height, right, color)) right--;
        }
        if (mode != TrimMode.MODE_LEFT_RIGHT) {
            while ((top <= bottom) && isRow(pixels, width, top, color)) top++;
            while ((bottom > top) && isRow(pixels, width, bottom, color)) bottom--;
        }

        if ((left > right) || (top > bottom) || ((left == 0) && (top == 0) && (right == width - 1) && (bottom == height - 1))) {
            return source;
        }

        final Bitmap trimmed = Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
        if (recycle && (trimmed != source)) {
            source.recycle();
        }
        return trimmed;
    }

    private static boolean isColumn(final int[] pixels, final int width, final int height, final int x, final int color) {
        for (int y = 0; y < height; y++) {
            if (pixels[(y * width) + x] != color) return false;
        }
        return true;
    }

    private static boolean isRow(final int[] pixels, final int width, final int y, final int color) {
        for (int x = 0; x < width; x++) {
            if (pixels[(y * width) + x] != color) return false;
        }
        return true;
    }
}
