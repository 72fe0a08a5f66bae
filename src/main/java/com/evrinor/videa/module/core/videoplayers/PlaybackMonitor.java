package com.evrinor.videa.module.core.videoplayers;

import android.support.annotation.Nullable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a player's asset, playback state and metadata, and tells its callbacks of each change.
 * A {@link PlayerHost} holds one and attaches callbacks to it.
 */
public final class PlaybackMonitor
{
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    @Nullable private PlayableAssetInfo assetInfo;
    @Nullable private PlaybackStateCompat state;
    @Nullable private MediaMetadataCompat metadata;

    /** Attaches a callback and tells it of the current asset and its metadata. */
    public void attach(final Callback callback)
    {
        this.callbacks.add(callback);
        callback.onAssetInfo(this.assetInfo);
        callback.onMetadataChanged(null, this.metadata);
    }

    public void detach(final Callback callback)
    {
        if (this.callbacks.remove(callback))
        {
            callback.onDetached();
        }
    }

    /** The player has a new asset; the previous one is released. */
    public void setAssetInfo(@Nullable final PlayableAssetInfo assetInfo)
    {
        final PlayableAssetInfo old = this.assetInfo;
        this.assetInfo = assetInfo;
        for (final Callback callback : this.callbacks)
        {
            if (old != null)
            {
                callback.onAssetReleased(old);
            }
            callback.onAssetInfo(assetInfo);
        }
    }

    public void setPlaybackState(@Nullable final PlaybackStateCompat state)
    {
        final PlaybackStateCompat old = this.state;
        this.state = state;
        for (final Callback callback : this.callbacks)
        {
            callback.onPlaybackStateChanged(old, state);
        }
    }

    public void setMetadata(@Nullable final MediaMetadataCompat metadata)
    {
        final MediaMetadataCompat old = this.metadata;
        this.metadata = metadata;
        for (final Callback callback : this.callbacks)
        {
            callback.onMetadataChanged(old, metadata);
        }
    }

    /** Hears a player; each method does nothing unless overridden. */
    public abstract static class Callback
    {
        public void onAssetInfo(@Nullable final PlayableAssetInfo assetInfo)
        {
        }

        public void onPlaybackStateChanged(@Nullable final PlaybackStateCompat oldState, @Nullable final PlaybackStateCompat newState)
        {
        }

        public void onMetadataChanged(@Nullable final MediaMetadataCompat oldMetadata, @Nullable final MediaMetadataCompat newMetadata)
        {
        }

        public void onAssetReleased(@Nullable final PlayableAssetInfo assetInfo)
        {
        }

        public void onDetached()
        {
        }
    }
}
