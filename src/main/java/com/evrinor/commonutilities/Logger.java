package com.evrinor.commonutilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Static logging helpers over {@link Log}, with tags made from class names.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(final String tag, final String message) {
        Log.e(tag, message);
    }

    public static void error(final String tag, final String message, @Nullable final Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void warn(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void warn(final String tag, final String message, @Nullable final Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }

    public static void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void debug(final String tag, final String message, @Nullable final Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    /** Returns the log tag for the given class: its simple name. */
    @NonNull
    public static String getTag(@NonNull final Class<?> type) {
        return getClassName(type, 0);
    }

    /** Returns the log tag for the given object's class. */
    @NonNull
    public static String getTag(@NonNull final Object object) {
        return getTag(object.getClass());
    }

    /** Returns the log tag for the given object's class, followed by the given suffix. */
    @NonNull
    public static String getTag(@NonNull final Object object, @NonNull final String suffix) {
        return getTag(object) + suffix;
    }

    /**
     * Returns the simple name of the given class, after the names of up to the given number of the
     * classes that enclose it: "Outer.Inner" for a depth of 1.
     */
    @NonNull
    public static String getClassName(@NonNull final Class<?> type, final int enclosingDepth) {
        final StringBuilder name = new StringBuilder(type.getSimpleName().isEmpty() ? type.getName() : type.getSimpleName());
        Class<?> enclosing = type.getEnclosingClass();
        for (int i = 0; (i < enclosingDepth) && (enclosing != null); i++, enclosing = enclosing.getEnclosingClass()) {
            name.insert(0, enclosing.getSimpleName() + ".");
        }
        return name.toString();
    }
}
