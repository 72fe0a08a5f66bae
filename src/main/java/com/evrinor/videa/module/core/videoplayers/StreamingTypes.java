package com.evrinor.videa.module.core.videoplayers;

import android.support.annotation.Nullable;

/** The streaming formats that players play; {@link #toString()} and {@link #fromString(String)} round-trip. */
public enum StreamingTypes
{
    HLS("hls"),
    DASH("dash"),
    SMOOTH_STREAMING("ss"),
    PROGRESSIVE("progressive");

    private final String name;

    StreamingTypes(final String name)
    {
        this.name = name;
    }

    /** The type with the given name, in any case, or null where there is none. */
    @Nullable
    public static StreamingTypes fromString(@Nullable final String name)
    {
        for (final StreamingTypes type : values())
        {
            if (type.name.equalsIgnoreCase(name))
            {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
