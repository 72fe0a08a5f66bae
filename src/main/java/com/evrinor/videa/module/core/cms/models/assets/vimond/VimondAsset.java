/*
 * Represents one Vimond content asset as a SimpleJsonAsset parameterised on VimondSource. It can
 * be built from a JsonObject, an InputStream or a Parcel, and each constructor hands its input
 * straight to the superclass. The class adds only a fixed identity, the provider name and the
 * VIMOND bindable type, plus a Parcelable creator so instances can be restored.
 */
package com.evrinor.videa.module.core.cms.models.assets.vimond;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.sources.vimond.VimondSource;
import com.evrinor.videa.module.core.cms.models.assets.SimpleJsonAsset;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>A {@link SimpleJsonAsset} type for Vimond content.</p>
 */
public final class VimondAsset extends SimpleJsonAsset<VimondSource>
{
    //Private Constants
    private static final String TAG = Logger.getTag(VimondAsset.class);

    /**
     * Restoring goes through BindableCreator, which calls readFromParcel below. The BindableType
     * argument is ignored because this creator only ever builds a VimondAsset.
     */
    public static final Parcelable.Creator<VimondAsset> CREATOR = new BindableCreator<VimondAsset>()
    {
        @Override
        protected VimondAsset readFromParcel(final Bindable.BindableType type, final @NonNull Parcel in) throws Parser.ParserException
        {
            return new VimondAsset(in);
        }

        @Override
        public final VimondAsset[] newArray(final int size)
        {
            return new VimondAsset[size];
        }
    };

    /**
     * {@inheritDoc}
     */
    public VimondAsset(final JsonObject assetJson)
    {
        super(assetJson);
    }

    /**
     * {@inheritDoc}
     */
    private VimondAsset(final @NonNull Parcel in) throws Parser.ParserException
    {
        super(in);
    }

    /**
     * {@inheritDoc}
     */
    public VimondAsset(final InputStream assetStream) throws IOException
    {
        // Reading the stream can fail with IOException, which reaches the caller unchanged.
        super(assetStream);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getProviderName()
    {
        return "Vimond";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Bindable.BindableType getType()
    {
        return Bindable.BindableType.VIMOND;
    }
}
