package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.cms.provider.CmsProvider;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.google.gson.JsonObject;

/**
 * <p>Abstract implementation of a BindableResolver that handles parsing of common CMS-based configuration values.</p>
 * <p>This class requires a configured CMS provider and exposes it and the (optional) collection path
 * to any derived classes.</p>
 */
public abstract class CollectionBindableResolver extends BaseBindableResolver
{
    private final CmsProvider provider;
    private final String collectionPath;

    protected CollectionBindableResolver(@NonNull final JsonObject config, @Nullable final BindableFilter fieldFilter, @Nullable final BindableFilter rangeFilter, boolean rangeFilterFirst)throws InvalidConfigurationException
    {
        // Required keys are parsed before the provider is looked up, so a configuration error in
        // them is reported first.
        super(fieldFilter, rangeFilter, rangeFilterFirst, BindableJsonUtils.getExpressions(config));

        try
        {
            // The config's "provider" key overrides getProviderType(). If neither gives a
            // non-empty id, findProvider throws.
            this.provider = findProvider(JsonUtils.optString(config, "provider", getProviderType()));
            this.collectionPath = JsonUtils.getString(config, "collectionPath");
        }
        catch(final RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * This form applies the range before the field filter, which is the opposite of the
     * BaseBindableResolver default.
     */
    protected CollectionBindableResolver(@NonNull final JsonObject config, @Nullable final BindableFilter fieldFilter, @Nullable final BindableFilter rangeFilter)throws InvalidConfigurationException
    {
        this(config, fieldFilter, rangeFilter, true);
    }

    protected final CmsProvider getProvider()
    {
        return this.provider;
    }

    protected final String getCollectionPath()
    {
        return this.collectionPath;
    }

    @NonNull
    private static CmsProvider findProvider(@Nullable final String id)throws InvalidConfigurationException
    {
        final CmsProvider provider;
        // A null or empty id is treated like an unknown provider and causes the throw below.
        if(TextUtils.isEmpty(id))
        {
            provider = null;
        }
        else
        {
            provider = ConfigManager.getInstance().getCmsProvider(id);
        }

        if(provider == null)
        {
            throw new InvalidConfigurationException("Could not locate CMS provider for type \"" + id + "\"; was it configured?");
        }
        return provider;
    }

    /**
     * Reads in this order: base fields, then the provider type, then the collection path, matching
     * writeToParcel. The provider is looked up again in ConfigManager, so it must be configured in
     * the process that restores this object. Otherwise construction throws RuntimeException.
     */
    protected CollectionBindableResolver(@NonNull final Parcel source)
    {
        super(source);

        try
        {
            this.provider = findProvider(source.readString());
        }
        catch(final InvalidConfigurationException e)
        {
            /**
             * NOTE: This should never happen because if we didn't have a valid provider,
             *       this object would never exist in the first place.
             */
            throw new RuntimeException(e);
        }
        this.collectionPath = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        // Only the provider's type string is parcelled, not the provider itself.
        dest.writeString(this.provider.getType());
        dest.writeString(this.collectionPath);
    }

    /**
     * Returns the provider type used when the config doesn't specify one.
     * @return The ID of the provider type; null requires the config to specify a provider.
     */
    @Nullable
    protected String getProviderType()
    {
        // Returning null means every config must name a provider explicitly.
        return null;
    }
}
