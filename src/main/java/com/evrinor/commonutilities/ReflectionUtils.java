package com.evrinor.commonutilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;

/** Reflection helpers. */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** Sets the named field that the given class declares on the target, opening it if asked to. */
    public static void setField(@NonNull final Object target, @NonNull final Class<?> owner, @NonNull final String name,
                                @Nullable final Object value, final boolean forceAccessible) throws NoSuchFieldException, IllegalAccessException {
        final Field field = owner.getDeclaredField(name);

        if (forceAccessible) {
            field.setAccessible(true);
        }

        field.set(target, value);
    }
}
