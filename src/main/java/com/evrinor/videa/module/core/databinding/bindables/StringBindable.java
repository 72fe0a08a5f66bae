/*
 * One name/value pair that answers only its own name. It is saved and restored two ways. writeTo
 * and the InputStream constructor use ParcelUtils strings, name first and then value.
 * writeToParcel and CREATOR use a Parcel, with the type marker written first. register links the
 * STRINGS type to this class so BindableRegistry can rebuild it from a stream.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** One named text, such as a search query: {@code model.<name>}. */
public final class StringBindable implements Bindable
{
    private final String name;
    private final String value;

    public StringBindable(@NonNull final String name, @NonNull final String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads in the order writeTo wrote, name then value; BindableRegistry.read finds this
     * constructor by reflection, so it has to stay public and take only an InputStream.
     */
    public StringBindable(@NonNull final InputStream in) throws IOException
    {
        this(ParcelUtils.readString(in), ParcelUtils.readString(in));
    }

    /** Registers the reading of string bindables from streams. */
    public static void register()
    {
        BindableRegistry.register(BindableType.STRINGS, StringBindable.class);
    }

    @Nullable
    @Override
    public String evaluate(final String path)
    {
        // The path must equal the name exactly; nothing is stripped or matched by prefix here.
        return this.name.equals(path) ? this.value : null;
    }

    @NonNull
    @Override
    public BindableType getType()
    {
        return BindableType.STRINGS;
    }

    @Override
    public void writeTo(@NonNull final OutputStream out) throws IOException
    {
        ParcelUtils.writeString(out, this.name);
        ParcelUtils.writeString(out, this.value);
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Equal only when both name and value match, the same two fields hashCode combines, so the
        // two agree.
        return obj instanceof StringBindable && ((StringBindable) obj).name.equals(this.name) && ((StringBindable) obj).value.equals(this.value);
    }

    @Override
    public int hashCode()
    {
        // The hash is 31 times the name's hash plus the value's hash, so swapping name and value
        // usually changes it.
        return this.name.hashCode() * 31 + this.value.hashCode();
    }

    @Override
    public String toString()
    {
        return this.name + "=" + this.value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The marker goes first; readFromParcel is handed the type and then reads only the two
        // strings, in this same order.
        dest.writeInt(this.getType().getMarker());
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    public static final Creator<StringBindable> CREATOR = new BindableCreator<StringBindable>()
    {
        @Override
        protected StringBindable readFromParcel(final BindableType type, final Parcel parcel)
        {
            return new StringBindable(parcel.readString(), parcel.readString());
        }

        @Override
        public StringBindable[] newArray(final int size)
        {
            return new StringBindable[size];
        }
    };
}
