package com.evrinor.videa.module.core.utils;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

/** Locale helpers. */
public final class LocaleUtils
{
    private LocaleUtils()
    {
    }

    /** The locale of a language code with an optional region: "en", "pt-BR" or "pt_BR". */
    @NonNull
    public static Locale parseLocale(@NonNull final String code)
    {
        final String[] parts = code.split("[-_]", 2);
        return (parts.length > 1) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Reads a locale written by {@link #writeLocale(Parcel, int, Locale)}; null stays null. */
    @Nullable
    public static Locale readLocale(@NonNull final Parcel in)
    {
        return (Locale) in.readSerializable();
    }

    public static void writeLocale(@NonNull final Parcel dest, final int flags, @Nullable final Locale locale)
    {
        dest.writeSerializable(locale);
    }
}
