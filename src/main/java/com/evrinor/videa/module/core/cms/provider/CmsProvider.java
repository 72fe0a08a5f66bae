package com.evrinor.videa.module.core.cms.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.cms.collections.CmsCollection;
import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.evrinor.videa.module.core.cms.content.brightcove.BrightcoveContent;
import com.evrinor.videa.module.core.cms.content.generic.JsonContent;
import com.evrinor.videa.module.core.cms.content.generic.XmlContent;
import com.evrinor.videa.module.core.cms.content.videa.VideaContent;
import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.cms.models.assets.brightcove.BrightcoveAsset;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericJsonAsset;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericXmlAsset;
import com.evrinor.videa.module.core.cms.models.assets.videa.VideaAsset;
import com.evrinor.videa.module.core.cms.models.assets.vimond.VimondAsset;
import com.evrinor.videa.module.core.cms.sources.vimond.VimondSource;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A configured CMS, named by its type: {@code "JSON"}, {@code "XML"}, {@code "Videa"},
 * {@code "Brightcove"} or {@code "Vimond"}. Its configuration may give the {@code "separator"} that
 * joins ids into one request, the {@code "pagination"} parameters of its collections, the
 * {@code "headers"} of its requests, and inline {@code "data"}.
 */
public final class CmsProvider
{
    private final String type;
    private final JsonObject config;
    private final CMSContent content;

    public CmsProvider(@NonNull final String type, @NonNull final JsonObject config) throws InvalidConfigurationException
    {
        this.type = type;
        this.config = config;
        switch (type)
        {
            case "JSON":
                this.content = new JsonContent(config);
                break;
            case "XML":
                this.content = new XmlContent(config);
                break;
            case "Videa":
                this.content = new VideaContent(config);
                break;
            case "Brightcove":
                this.content = new BrightcoveContent(config);
                break;
            case "Vimond":
                this.content = new VimondSource(config);
                break;
            default:
                throw new InvalidConfigurationException("Unsupported CMS type: " + type);
        }
    }

    @NonNull
    public String getType()
    {
        return this.type;
    }

    @NonNull
    public CMSContent getContent()
    {
        return this.content;
    }

    public boolean isXml()
    {
        return "XML".equals(this.type);
    }

    /** What joins several ids into one request; null for one request per id. */
    @Nullable
    public String getSeparator()
    {
        return JsonUtils.getString(this.config, "separator");
    }

    /** How this CMS pages its collections, or null where it does not. */
    @Nullable
    public CmsCollection getCollection()
    {
        final JsonObject pagination = JsonUtils.getJsonObject(this.config, "pagination");
        return (pagination != null) ? new CmsCollection(pagination) : null;
    }

    /** The headers of requests to this CMS, as binding texts. */
    @Nullable
    public JsonObject getHeaders()
    {
        return JsonUtils.getJsonObject(this.config, "headers");
    }

    /** The data configured inline with this CMS. */
    @NonNull
    public Data getData()
    {
        return new Data()
        {
            @NonNull
            @Override
            public List<Bindable> extract(final String path)
            {
                final JsonElement data = CmsProvider.this.config.get("data");
                final JsonElement items = (data == null || path == null || path.isEmpty()) ? data : BindableJson.getElementAtPath(data, path);
                return new ArrayList<Bindable>(CmsProvider.this.createAssets(items));
            }
        };
    }

    /** The assets of the given JSON: one for an object, one each for the objects of an array. */
    @NonNull
    public List<CMSAsset> createAssets(@Nullable final JsonElement items)
    {
        final List<CMSAsset> assets = new ArrayList<>();
        if (items != null && items.isJsonObject())
        {
            assets.add(this.createAsset(items.getAsJsonObject()));
        }
        else if (items != null && items.isJsonArray())
        {
            for (final JsonElement item : (JsonArray) items)
            {
                if (item.isJsonObject())
                {
                    assets.add(this.createAsset(item.getAsJsonObject()));
                }
            }
        }
        return assets;
    }

    @NonNull
    private CMSAsset createAsset(final JsonObject json)
    {
        switch (this.type)
        {
            case "Videa":
                return new VideaAsset(json);
            case "Brightcove":
                return new BrightcoveAsset(json);
            case "Vimond":
                return new VimondAsset(json);
            default:
                return new GenericJsonAsset(json);
        }
    }

    /** The asset of an XML item. */
    @NonNull
    public CMSAsset createAsset(final Node node)
    {
        return new GenericXmlAsset(node);
    }

    /** The inline data of a CMS. */
    public interface Data
    {
        /** The assets at the path. */
        @NonNull
        List<Bindable> extract(String path);
    }
}
