package com.evrinor.commonutilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/** Helpers about the device, its display and network, and plain object checks. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Returns the default display of the given context, or null where there is none. */
    @Nullable
    public static Display getDisplay(@NonNull final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return (windowManager != null) ? windowManager.getDefaultDisplay() : null;
    }

    public static boolean isAmazonFireDevice(@NonNull final Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /** Returns true when the device has a connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(@NonNull final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
        return (info != null) && info.isConnected();
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable final T value) {
        return checkNotNull(value, "Unexpected null value");
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable final T value, final String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }

        return value;
    }

    /** Null-safe equality. */
    public static boolean areEqual(@Nullable final Object first, @Nullable final Object second) {
        return (first == null) ? (second == null) : first.equals(second);
    }

    /**
     * Copies up to count elements of the source, from the given index, into the destination at the
     * given index, adding to the destination where it is shorter; the range is clamped to the source.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void copyRange(@NonNull final List source, final int from, @NonNull final List destination, final int at, final int count) {
        final int end = (int) Math.min((long) source.size(), Math.max(0, from) + (long) Math.max(0, count));

        for (int i = Math.max(0, from), j = at; i < end; i++, j++) {
            if (j < destination.size()) {
                destination.set(j, source.get(i));
            } else {
                destination.add(source.get(i));
            }
        }
    }
}
