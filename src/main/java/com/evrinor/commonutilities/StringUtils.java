package com.evrinor.commonutilities;

import android.support.annotation.NonNull;

import java.util.Locale;

/** Text helpers. */
public final class StringUtils {

    private StringUtils() {
    }

    /** Returns the text with each word capitalized, for display: "not valid" gives "Not Valid". */
    @NonNull
    public static String toDisplayString(@NonNull final String text) {
        final StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;

        for (final char c : text.toLowerCase(Locale.ROOT).toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }

        return builder.toString();
    }
}
