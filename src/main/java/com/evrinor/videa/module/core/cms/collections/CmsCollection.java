package com.evrinor.videa.module.core.cms.collections;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.network.AssetResponses;
import com.google.gson.JsonObject;

/**
 * How a CMS pages a collection: the query parameters that carry the page's {@code "offsetParam"}
 * and {@code "sizeParam"}.
 */
public final class CmsCollection
{
    private final String offsetParam;
    private final String sizeParam;

    public CmsCollection(@NonNull final JsonObject pagination)
    {
        this.offsetParam = JsonUtils.optString(pagination, "offsetParam", "offset");
        this.sizeParam = JsonUtils.optString(pagination, "sizeParam", "size");
    }

    /** The pages of the collection at the URI, of the given size, from the given offset. */
    @NonNull
    public CmsPage getPage(@NonNull final Uri uri, final int size, final int offset)
    {
        return new CmsPage(uri, size, offset);
    }

    /** Walks the pages of a collection. */
    public final class CmsPage
    {
        private final Uri uri;
        private final int size;
        private int offset;

        private CmsPage(final Uri uri, final int size, final int offset)
        {
            this.uri = uri;
            this.size = size;
            this.offset = offset;
        }

        /**
         * @param previous the response of the page before, or null for the first page
         * @return the next page's URI, or null where the previous page was the last (not full)
         */
        @Nullable
        public synchronized Uri nextPageUri(@Nullable final AssetResponses.AssetResponse previous)
        {
            if (previous != null)
            {
                if (previous.getAssets().size() < this.size)
                {
                    return null;
                }
                this.offset += this.size;
            }
            return this.uri.buildUpon()
                    .appendQueryParameter(CmsCollection.this.offsetParam, String.valueOf(this.offset))
                    .appendQueryParameter(CmsCollection.this.sizeParam, String.valueOf(this.size))
                    .build();
        }
    }
}
