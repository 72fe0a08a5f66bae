package com.evrinor.commonutilities;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Null-safe lookups on Gson objects: an absent key, a JSON null or a value of another kind reads
 * as null, or as the given default.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    @Nullable
    private static JsonElement get(@Nullable final JsonObject json, final String key) {
        final JsonElement element = (json != null) ? json.get(key) : null;
        return ((element == null) || element.isJsonNull()) ? null : element;
    }

    /** Returns the string at the key, or null when it is absent or not a primitive. */
    @Nullable
    public static String getString(@Nullable final JsonObject json, final String key) {
        final JsonElement element = get(json, key);
        return ((element != null) && element.isJsonPrimitive()) ? element.getAsString() : null;
    }

    @Nullable
    public static JsonObject getJsonObject(@Nullable final JsonObject json, final String key) {
        final JsonElement element = get(json, key);
        return ((element != null) && element.isJsonObject()) ? element.getAsJsonObject() : null;
    }

    @Nullable
    public static JsonArray getJsonArray(@Nullable final JsonObject json, final String key) {
        final JsonElement element = get(json, key);
        return ((element != null) && element.isJsonArray()) ? element.getAsJsonArray() : null;
    }

    public static String optString(@Nullable final JsonObject json, final String key, @Nullable final String defaultValue) {
        final String value = getString(json, key);
        return (value != null) ? value : defaultValue;
    }

    public static int optInt(@Nullable final JsonObject json, final String key, final int defaultValue) {
        final JsonElement element = get(json, key);
        return ((element != null) && element.isJsonPrimitive()) ? element.getAsInt() : defaultValue;
    }

    public static boolean optBoolean(@Nullable final JsonObject json, final String key, final boolean defaultValue) {
        final JsonElement element = get(json, key);
        return ((element != null) && element.isJsonPrimitive()) ? element.getAsBoolean() : defaultValue;
    }

    /** Returns the colour ("#RRGGBB", "#AARRGGBB" or a colour name) at the key, or null when absent. */
    @Nullable
    public static Integer getColor(@Nullable final JsonObject json, final String key) {
        final String value = getString(json, key);
        return (value != null) ? Color.parseColor(value) : null;
    }

    /**
     * Merges the given objects into a new one: a key takes its value from the first object that
     * has it; objects under the same key are merged the same way, down to the given depth.
     */
    @NonNull
    public static JsonObject merge(final int depth, @NonNull final JsonObject... objects) {
        final JsonObject merged = new JsonObject();

        for (int i = objects.length - 1; i >= 0; i--) {
            if (objects[i] == null) {
                continue;
            }

            for (final Map.Entry<String, JsonElement> entry : objects[i].entrySet()) {
                final JsonElement old = merged.get(entry.getKey());
                final JsonElement value = entry.getValue();

                if ((depth > 1) && (old != null) && old.isJsonObject() && value.isJsonObject()) {
                    merged.add(entry.getKey(), merge(depth - 1, value.getAsJsonObject(), old.getAsJsonObject()));
                } else {
                    merged.add(entry.getKey(), value.deepCopy());
                }
            }
        }

        return merged;
    }

    /**
     * Detects the charset of a JSON text from its byte-order mark or, without one, from the pattern
     * of zero bytes in its first four bytes (RFC 4627); UTF-8 otherwise.
     *
     * @throws java.nio.charset.UnsupportedCharsetException if the detected charset is not supported
     */
    @NonNull
    public static Charset detectCharset(@NonNull final byte[] data) {
        final int b0 = (data.length > 0) ? (data[0] & 0xFF) : -1;
        final int b1 = (data.length > 1) ? (data[1] & 0xFF) : -1;
        final int b2 = (data.length > 2) ? (data[2] & 0xFF) : -1;
        final int b3 = (data.length > 3) ? (data[3] & 0xFF) : -1;

        final String name;
        if ((b0 == 0) && (b1 == 0) && (b2 == 0xFE) && (b3 == 0xFF)) {
            name = "UTF-32BE";
        } else if ((b0 == 0xFF) && (b1 == 0xFE) && (b2 == 0) && (b3 == 0)) {
            name = "UTF-32LE";
        } else if ((b0 == 0xFE) && (b1 == 0xFF)) {
            name = "UTF-16BE";
        } else if ((b0 == 0xFF) && (b1 == 0xFE)) {
            name = "UTF-16LE";
        } else if ((b0 == 0) && (b1 == 0) && (b2 == 0) && (b3 > 0)) {
            name = "UTF-32BE";
        } else if ((b0 > 0) && (b1 == 0) && (b2 == 0) && (b3 == 0)) {
            name = "UTF-32LE";
        } else if ((b0 == 0) && (b1 > 0)) {
            name = "UTF-16BE";
        } else if ((b0 > 0) && (b1 == 0)) {
            name = "UTF-16LE";
        } else {
            name = "UTF-8";
        }

        return Charset.forName(name);
    }
}
