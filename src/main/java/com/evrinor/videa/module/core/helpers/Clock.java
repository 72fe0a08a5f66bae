package com.evrinor.videa.module.core.helpers;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/** The wall-clock time that the app's timestamps and expiry checks read. */
public final class Clock
{
    private static final Clock INSTANCE = new Clock();

    private Clock()
    {
    }

    @NonNull
    public static Clock getInstance()
    {
        return INSTANCE;
    }

    /** The time since the epoch, in the given unit. */
    public long getTime(@NonNull final TimeUnit unit)
    {
        return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }
}
