package com.evrinor.videa.module.core.cms.models.assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.async.ImmediateFuture;
import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.evrinor.videa.module.core.cms.models.contents.NotPlayableException;
import com.evrinor.videa.module.core.cms.provider.CmsProvider;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.util.concurrent.Future;

/**
 * What assets share: their CMS's content, found by the provider the asset names, and their id,
 * name and playback, read at the paths that content gives.
 */
public final class AssetDelegate
{
    private final Callback callback;

    public AssetDelegate(@NonNull final Callback callback)
    {
        this.callback = callback;
    }

    /** The content of the asset's CMS, or null where its provider is not configured. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <C extends CMSContent> C getContent()
    {
        final CmsProvider provider = ConfigManager.getInstance().getCmsProvider(this.callback.getProviderName());
        return (provider != null) ? (C) provider.getContent() : null;
    }

    @Nullable
    private String read(final String path)
    {
        return (this.callback instanceof BindingValue) ? ((BindingValue) this.callback).evaluate(path) : null;
    }

    @Nullable
    public String getAssetName()
    {
        final CMSContent content = this.getContent();
        return this.read((content != null) ? content.getNamePath() : "name");
    }

    @Nullable
    public String getAssetId()
    {
        final CMSContent content = this.getContent();
        return this.read((content != null) ? content.getIdPath() : "id");
    }

    /**
     * The asset's own playback, else one made from the media source and format it holds.
     *
     * @throws NotPlayableException where it holds no playable media
     */
    @NonNull
    public PlayableAssetInfo getPlayableInfo() throws NotPlayableException
    {
        final PlayableAssetInfo own = this.callback.getPlaybackInfo();
        if (own != null)
        {
            return own;
        }
        final CMSContent content = this.getContent();
        final String source = this.read((content != null) ? content.getSourcePath() : "source");
        final String format = this.read((content != null) ? content.getFormatPath() : "format");
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(format) || !(this.callback instanceof CMSAsset))
        {
            throw new NotPlayableException("The asset holds no playable media: " + this.callback);
        }
        try
        {
            return new PlayableAssetInfo.PlayableAssetInfoBuilder((CMSAsset) this.callback)
                    .putParcelableExtra("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_LOCATION_AND_FORMAT",
                            new PlayableAssetInfo.PlayableAssetLocationAndFormat(source, format, false))
                    .build();
        }
        catch (final RuntimeException e)
        {
            throw new NotPlayableException("The asset's media cannot be played: " + this.callback, e);
        }
    }

    /** Assets hold all they show: nothing is left to fetch. */
    @NonNull
    public Future<Boolean> prefetch(final boolean hintFocused)
    {
        return new ImmediateFuture<>(true);
    }

    /** The asset that the delegate serves. */
    public interface Callback
    {
        /** The id of the CMS provider the asset comes from. */
        String getProviderName();

        /** The asset's own playback, or null to make it from its media source and format. */
        @Nullable
        PlayableAssetInfo getPlaybackInfo();
    }
}
