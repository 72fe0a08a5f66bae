package com.evrinor.commonutilities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;

/** Helpers for arrays, collections, bundles, colours and dimensions. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Returns one array of the given arrays' elements, in order; null arrays are skipped. */
    @NonNull
    public static String[] concat(@Nullable final String[] first, @NonNull final String[]... more) {
        String[] result = (first != null) ? first : new String[0];

        for (final String[] array : more) {
            if (array != null) {
                final int length = result.length;
                result = Arrays.copyOf(result, length + array.length);
                System.arraycopy(array, 0, result, length, array.length);
            }
        }

        return result;
    }

    /** Joins the given items' texts with ", ". */
    @NonNull
    public static String join(@Nullable final Collection<?> items) {
        final StringBuilder builder = new StringBuilder();

        if (items != null) {
            for (final Object item : items) {
                builder.append((builder.length() > 0) ? ", " : "").append(item);
            }
        }

        return builder.toString();
    }

    /** Describes a bundle's keys and values, for logs. */
    @NonNull
    public static String bundleToString(@Nullable final Bundle bundle) {
        if (bundle == null) {
            return "null";
        }

        final StringBuilder builder = new StringBuilder();

        for (final String key : bundle.keySet()) {
            builder.append((builder.length() > 0) ? ", " : "").append(key).append('=').append(bundle.get(key));
        }

        return builder.toString();
    }

    /** URL-encodes the given text as UTF-8. */
    @NonNull
    public static String encode(@NonNull final String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Converts density-independent pixels to pixels on the given context's display. */
    public static int dpToPx(@NonNull final Context context, final float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Brightens (a positive amount, towards white) or darkens (a negative amount, towards black) the
     * given colour by the given fraction, keeping its alpha.
     */
    @ColorInt
    public static int adjustBrightness(@ColorInt final int color, final float amount) {
        return Color.argb(Color.alpha(color), adjust(Color.red(color), amount), adjust(Color.green(color), amount), adjust(Color.blue(color), amount));
    }

    private static int adjust(final int channel, final float amount) {
        final float value = (amount < 0) ? (channel * (1.0f + amount)) : (channel + ((255 - channel) * amount));
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** Mixes two colours, the first weighted by the given ratio and the second by the rest. */
    @ColorInt
    public static int blend(@ColorInt final int first, final float ratio, @ColorInt final int second) {
        final float rest = 1.0f - ratio;
        return Color.argb(Math.round((Color.alpha(first) * ratio) + (Color.alpha(second) * rest)),
                Math.round((Color.red(first) * ratio) + (Color.red(second) * rest)),
                Math.round((Color.green(first) * ratio) + (Color.green(second) * rest)),
                Math.round((Color.blue(first) * ratio) + (Color.blue(second) * rest)));
    }
}
