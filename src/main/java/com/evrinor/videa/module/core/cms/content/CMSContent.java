package com.evrinor.videa.module.core.cms.content;

import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.cms.source.CmsAssetResolver;

/** Where assets come from: a CMS, with what it says of its assets beyond their own data. */
public abstract class CMSContent
{
    @Nullable private final String skuPropertyKey;
    @Nullable private final CmsAssetResolver assetResolver;

    protected CMSContent(@Nullable final String skuPropertyKey, @Nullable final CmsAssetResolver assetResolver)
    {
        this.skuPropertyKey = skuPropertyKey;
        this.assetResolver = assetResolver;
    }

    /** The path, in an asset, of the SKU that buys it; null where assets are bought by name. */
    @Nullable
    public final String getSkuPropertyKey()
    {
        return this.skuPropertyKey;
    }

    /** Resolves this CMS's media locations for players; null where they need none. */
    @Nullable
    public final CmsAssetResolver getAssetResolver()
    {
        return this.assetResolver;
    }
}
