package com.evrinor.videa.module.core.cms.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.cms.source.CmsAssetResolver;
import com.google.gson.JsonObject;

/**
 * Where assets come from: a CMS, as its configuration describes it. Its assets' id, name, media
 * source and format are read at the paths {@code "idPath"}, {@code "namePath"},
 * {@code "sourcePath"} and {@code "formatPath"}; the SKU that buys one at {@code "skuPath"}.
 */
public abstract class CMSContent
{
    private final JsonObject config;

    protected CMSContent(@NonNull final JsonObject config)
    {
        this.config = config;
    }

    @NonNull
    public final String getIdPath()
    {
        return JsonUtils.optString(this.config, "idPath", "id");
    }

    @NonNull
    public final String getNamePath()
    {
        return JsonUtils.optString(this.config, "namePath", "name");
    }

    @NonNull
    public final String getSourcePath()
    {
        return JsonUtils.optString(this.config, "sourcePath", "source");
    }

    @NonNull
    public final String getFormatPath()
    {
        return JsonUtils.optString(this.config, "formatPath", "format");
    }

    /** The path, in an asset, of the SKU that buys it; null where assets are bought by name. */
    @Nullable
    public final String getSkuPropertyKey()
    {
        return JsonUtils.getString(this.config, "skuPath");
    }

    /** Resolves this CMS's media locations for players; null where they need none. */
    @Nullable
    public CmsAssetResolver getAssetResolver()
    {
        return null;
    }
}
