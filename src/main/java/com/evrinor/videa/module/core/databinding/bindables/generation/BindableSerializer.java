/*
 * Serializes a nullable bindable as a four-byte type marker followed by its own content, and reads
 * it back by decoding the marker and passing the rest of the stream to the registry.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes a bindable to a stream as its type marker and its own content, and reads it back. */
public final class BindableSerializer
{
    /**
     * Marker written in place of a null bindable; read returns null when it meets it.
     */
    private static final int NONE = -1;

    private BindableSerializer()
    {
    }

    public static void write(@Nullable final Bindable bindable, @NonNull final OutputStream out) throws IOException
    {
        final DataOutputStream data = new DataOutputStream(out);
        data.writeInt((bindable != null) ? bindable.getType().getMarker() : NONE);
        // Pushes the marker out before the bindable writes its content straight to the same
        // underlying stream.
        data.flush();
        if (bindable != null)
        {
            bindable.writeTo(out);
        }
    }

    @Nullable
    public static Bindable read(@NonNull final InputStream in) throws IOException
    {
        final int marker = new DataInputStream(in).readInt();
        return (marker == NONE) ? null : BindableRegistry.read(Bindable.BindableType.fromMarker((byte) marker), in);
    }
}
