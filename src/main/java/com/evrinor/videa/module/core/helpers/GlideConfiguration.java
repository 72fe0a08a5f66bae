/*
 * Configures Glide through the annotation-processed app module: requests built from the default
 * options prefer ARGB_8888 decoding, and module entries declared in the manifest are not loaded.
 */
package com.evrinor.videa.module.core.helpers;

import android.content.Context;
import android.support.annotation.Keep;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link AppGlideModule} implemented for use in configuring glide
 *
 */
@Keep
@GlideModule
public final class GlideConfiguration extends AppGlideModule
{
    @Override
    public final void applyOptions(Context context, GlideBuilder builder)
    {
        //  Prefer ARGB_8888 decoding by default
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

    /**
     * Returning false tells Glide not to look for module declarations in the AndroidManifest, so
     * this annotated module is the only configuration source.
     */
    @Override
    public final boolean isManifestParsingEnabled()
    {
        return false;
    }
}
