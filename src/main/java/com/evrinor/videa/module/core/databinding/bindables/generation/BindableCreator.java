package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

/**
 * Reads a {@link Bindable} from a parcel: first the type marker that the bindable wrote, then its
 * own content through {@link #readFromParcel(Bindable.BindableType, Parcel)}.
 */
public abstract class BindableCreator<T> implements Parcelable.Creator<T>
{
    @Override
    public final T createFromParcel(final Parcel source)
    {
        final Bindable.BindableType type = Bindable.BindableType.fromMarker((byte) source.readInt());

        try
        {
            return this.readFromParcel(type, source);
        }
        catch (final Parser.ParserException e)
        {
            throw new IllegalStateException("Failed to read " + type + " bindable from parcel", e);
        }
    }

    /** Reads the bindable's content, which follows its type marker. */
    protected abstract T readFromParcel(Bindable.BindableType type, Parcel parcel) throws Parser.ParserException;
}
