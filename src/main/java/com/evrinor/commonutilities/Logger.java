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
        return getClassName(type);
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

    /** Returns the simple name of the given class, with its enclosing classes for nested ones. */
    @NonNull
    public static String getClassName(@NonNull final Class<?> type) {
        final String name = type.getName();
        final String simple = name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
        return simple.isEmpty() ? name : simple;
    }
}
