/*
 * Stores values in streams as a four-byte length, written high byte first, followed by the UTF-8
 * bytes; readString reverses writeString, and writeJson and readJson pass JSON text through them.
 */
package com.evrinor.commonutilities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Helpers for parcels and for streams of values: a stream value is its UTF-8 length, then its bytes,
 * so several values can follow one another.
 */
public final class ParcelUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ParcelUtils() {
    }

    /** Reads an array written with {@link Parcel#writeParcelableArray}, typed as the given array class. */
    @Nullable
    public static <T> T[] readParcelableArray(@NonNull final Parcel in, @NonNull final Class<T> type, @NonNull final Class<T[]> arrayType) {
        final Parcelable[] array = in.readParcelableArray(type.getClassLoader());
        // The copy yields an array of the requested class; an element of another type throws
        // ArrayStoreException, and an absent array stays null.
        return (array != null) ? Arrays.copyOf(array, array.length, arrayType) : null;
    }

    public static void writeString(@NonNull final OutputStream out, @NonNull final String value) throws IOException {
        final byte[] bytes = value.getBytes(UTF_8);
        final DataOutputStream data = new DataOutputStream(out);
        data.writeInt(bytes.length);
        data.write(bytes);
        // Flushes through to the caller's stream; the wrapper is not closed, so that stream stays
        // open for later values.
        data.flush();
    }

    @NonNull
    public static String readString(@NonNull final InputStream in) throws IOException {
        final DataInputStream data = new DataInputStream(in);
        // A stream that ends before the length or all of its bytes throws EOFException, so a value
        // cut short is never returned.
        final byte[] bytes = new byte[data.readInt()];
        data.readFully(bytes);
        return new String(bytes, UTF_8);
    }

    public static void writeJson(@NonNull final OutputStream out, @NonNull final JsonElement json) throws IOException {
        writeString(out, json.toString());
    }

    @NonNull
    public static JsonElement readJson(@NonNull final InputStream in) throws IOException {
        return new JsonParser().parse(readString(in));
    }
}
