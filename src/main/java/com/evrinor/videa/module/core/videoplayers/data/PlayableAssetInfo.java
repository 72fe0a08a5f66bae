package com.evrinor.videa.module.core.videoplayers.data;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.videa.module.core.cms.source.CmsAssetResolver;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.module.core.videoplayers.StreamingTypes;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * <p>Container object that provides the information required to display some video to the user.</p>
 * <br/>
 * <p>Use {@link com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo.PlayableAssetInfoBuilder PlayableAssetInfoBuilder} to create
 * instances and manage the internal Bundle state.</p>
 */
public final class PlayableAssetInfo implements Parcelable
{
	/**
	 * All state lives in this one Bundle under fixed string keys. The builder writes the same key
	 * strings the getters read, so renaming a key on only one side makes the getter fall back to
	 * its default.
	 */
	private final Bundle metadata;

	/**
	 * Only buildUnchecked() passes false. The Parcel constructor never runs validate().
	 */
	private PlayableAssetInfo(@NonNull final Bundle metadata, final boolean validate)
	{
		this.metadata = metadata;

		if(validate)
		{
			this.validate();
		}
	}

	/**
	 * Check the requirements for initialization.
	 */
	private void validate()
	{
		// Rejects both a missing key and a key mapped to null. No builder setter writes this key,
		// so callers must store a PlayableAssetLocationAndFormat under this exact string through
		// putParcelableExtra, or build() throws.
		if (!this.metadata.containsKey("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_LOCATION_AND_FORMAT") ||
				this.metadata.get("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_LOCATION_AND_FORMAT") == null)
		{
			throw new IllegalStateException("Missing required field: PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_LOCATION_AND_FORMAT");
		}
	}

	/**
	 * Get the asset that this {@link com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo} represents. May be null.
	 * @return The {@link CMSAsset} providing the necessary information to resolve an endpoint for playback. If you need to
	 * know whether the proxy has been resolved yet or not, use {@link #getLocationAndFormat()}'s isLocal() method to verify.
	 */
	@Nullable
	public final CMSAsset getAsset()
	{
		// The class loader is set before reading so that a Bundle restored from a Parcel can
		// instantiate CMSAsset.
		this.metadata.setClassLoader(CMSAsset.class.getClassLoader());
		return this.metadata.getParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_INFO_FIELD_ASSET");
	}

	/**
	 * Get the id of the asset that this {@link com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo} represents. May be null.
	 * @return The assetName field from the CMS of the underlying asset data to enable playback. If you need to
	 * know whether the proxy has been resolved yet or not, use {@link #getLocationAndFormat()}'s isLocal() method to verify.
	 */
	@Nullable
	public final String getAssetId()
	{
		final CMSAsset asset = this.getAsset();

		return (asset != null) ? asset.getAssetName() : null;
	}

	/**
	 * Get the title to display in player while playing this asset, if any.
	 * @return The title of the asset.
	 */
	@Nullable
	public final String getTitle()
	{
		return this.metadata.getString("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_TITLE");
	}

	/**
	 * Get the subtitle to display in player while playing this asset, if any.
	 * @return The subtitle of the asset.
	 */
	@Nullable
	public final String getSubTitle()
	{
		return this.metadata.getString("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_SUB_TITLE");
	}

	/**
	 * Get the description to display in player while playing this asset, if any.
	 * @return The description of the asset.
	 */
	@Nullable
	public final String getDescription()
	{
		return this.metadata.getString("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_DESCRIPTION");
	}

	/**
	 * Get the location and the streaming type of this asset.
	 * @return A {@link PlayableAssetLocationAndFormat} containing the location, the streaming type and a boolean
	 * indicating whether the location is local (true) or source (false).
	 */
	@NonNull
	public final PlayableAssetLocationAndFormat getLocationAndFormat()
	{
		// Guaranteed non-null only when validate() ran. An instance from buildUnchecked() may
		// return null here, and the deprecated getters and getResolvedUri() dereference the
		// result.
		return this.metadata.getParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_LOCATION_AND_FORMAT");
	}

	/**
	 * Get the streaming type, which indicates how the URI can be used for playback.
	 * @return The streaming type as a string.
	 * @deprecated Use {@link #getLocationAndFormat()}'s getStreamingType() method instead.
	 */
	@Deprecated
	@NonNull
	public final String getStreamingTypeString()
	{
		return this.getLocationAndFormat().streamingType.toString();
	}

	/**
	 * Get the URI of the video, can be a url (http, https etc.), or local file.
	 * @return A URI containing the location information. May not be resolved through the appropriate
	 * proxy endpoint.
	 *
	 * @deprecated Use {@link #getResolvedUri()} instead to retrieve the playable URI.
	 * Call {@link #getLocationAndFormat()}'s isLocal() if you need
	 * to determine resolution status.
	 */
	@Deprecated
	@NonNull
	public final Uri getLocation()
	{
		return this.getLocationAndFormat().uri;
	}

	/**
	 * Get the {@link Uri} that can be played back.
	 * @return The playable endpoint. If the location is not local, this will resolve it
	 * through the resolver of the asset's source, when one is available.
	 */
	@NonNull
	public final Uri getResolvedUri()
	{
		final PlayableAssetLocationAndFormat lof = this.getLocationAndFormat();

		// Local locations are returned untouched. Otherwise the resolver of the asset's source
		// maps the URI, but only when both the asset and the resolver exist. Without either, the
		// raw URI is returned unchanged.
		if(lof.local)
		{
			return lof.uri;
		}
		else
		{
			final CMSAsset asset = this.getAsset();
			if(asset != null)
			{
				final CmsAssetResolver resolver = asset.getSource().getAssetResolver();
				if(resolver != null)
				{
					return resolver.resolve(lof.uri);
				}
			}
		}

		return lof.uri;
	}

	/**
	 * Get the captions to be used in the player, if any.
	 * The way a player treats captions should take this into account.
	 * @return an {@link java.util.ArrayList} of {@link CaptionsData}
	 * that includes location, format and languages, if there are any, otherwise a newly
	 * constructed empty {@link java.util.ArrayList}
	 */
	@NonNull
	public final ArrayList<CaptionsData> getCaptions() {
		// Same reason as in getAsset(): the loader must be set before the list is unparcelled.
		this.metadata.setClassLoader(CaptionsData.class.getClassLoader());
		final ArrayList<CaptionsData> captions = this.metadata.getParcelableArrayList(
				"PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_CAPTIONS");
		// A missing key yields a fresh empty list, never null.
		return captions == null ? new ArrayList<CaptionsData>() : captions;
	}

	/**
	 * Get the initial position in milliseconds for this asset.
	 * @return The milliseconds from the beginning of the video, where clients should start the playback.
	 */
	public final long getInitialPositionMillis()
	{
		return this.resolveInitialPosition(true, TimeUnit.MILLISECONDS);
	}

	/**
	 * Get the initial position in units of the given time-unit for this asset.
	 * @param unit time unit for the resulting value
	 *
	 * @return The amount of time (in the given unit) from the beginning of the video, where
	 * clients should start the playback.
	 */
	public final long getInitialPosition(final TimeUnit unit)
	{
		return this.resolveInitialPosition(true, unit);
	}

	/**
	 * Get the initial position in units of the given time-unit for this asset.
	 * @param checkWatchHistory checks the watch history
	 * @param unit time unit for the resulting value
	 *
	 * @return The amount of time (in the given unit) from the beginning of the video, where
	 * clients should start the playback.
	 */
	public final long resolveInitialPosition(boolean checkWatchHistory, final TimeUnit unit)
	{
		// Live assets always start at 0, whatever the stored position or the watch history says.
		if(this.isLive())
		{
			return 0;
		}

		final long initialPositionMS = this.metadata.getLong("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_INITIAL_POSITION", 0);
		// A negative stored position becomes 0 before any conversion or watch-history check.
		if (initialPositionMS < 0)
		{
			return 0L;
		}
		else if(checkWatchHistory)
		{
			// A completed watch-history entry restarts playback at 0. With no provider, no asset
			// id or no entry, the stored position is kept.
			final WatchHistoryProvider watchHistoryProvider = ConfigManager.getInstance().getWatchHistoryProvider();
			final String assetId = this.getAssetId();
			if ((watchHistoryProvider != null) && (assetId != null))
			{
				final WatchHistoryProvider.WatchHistoryEntry whe = watchHistoryProvider.getEntry(assetId);
				if (whe != null && whe.isCompleted(watchHistoryProvider))
				{
					return 0L;
				}
			}
		}
		// TimeUnit.convert truncates: 90 500 ms converted to SECONDS gives 90. An unset position
		// gives 0.
		return unit.convert(initialPositionMS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Get the duration of this asset in milliseconds.
	 * @return The number of milliseconds of playback represented by the asset. 0 if not known.
	 */
	public final long getDurationMillis()
	{
		// Returns 0 both when the key is unset and when it is set to 0; callers cannot tell the
		// two apart.
		return this.metadata.getLong("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_DURATION", 0);
	}

	/**
	 * Get the duration of this asset in terms of a given {@link TimeUnit}.
	 * @param unit The unit of time to convert to.
	 * @return The number of units representing the duration of the asset. 0 if not known.
	 */
	public final long getDuration(@NonNull final TimeUnit unit)
	{
		// Truncates like any TimeUnit conversion: 5 999 ms converted to SECONDS gives 5.
		return unit.convert(this.getDurationMillis(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Get the ID of the screen on which to navigate after this asset finishes playback.
	 *
	 * @return The ID of the screen to navigate to, or null if not available.
	 */
	@Nullable
	public final String getNavigateOnEndScreenId()
	{
		return this.metadata.getString("PlayableAssetDataResolutionFactory.PLAYBACK_SCREENID_TO_NAVIGATE_ON_END");
	}

	/**
	 * Whether an auth check should be enforced before video playback begins.
	 * @return A boolean value indicating whether an auth check should be enforced.
	 */
	public final boolean isEnforceAuthCheck()
	{
		// Defaults to true when the key is absent, so the auth check applies unless it is
		// explicitly set to false.
		return this.metadata.getBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_ENFORCE_AUTH_CHECK", true);
	}

	/**
	 * Whether the asset represents a live video stream.
	 * @return A boolean value indicating whether the asset is live.
	 */
	public final boolean isLive()
	{
		// Defaults to false when the key is absent.
		return this.metadata.getBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_IS_LIVE", false);
	}

	/**
	 * Whether the asset is permitted to be tracked in the watch history.
	 * @return A boolean value indicating whether the asset can be tracked in the watch history.
	 */
	public final boolean isWatchHistoryAllowed()
	{
		// Defaults to true when the key is absent.
		return this.metadata.getBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_ALLOW_WATCH_HISTORY", true);
	}

	/**
	 * Gets the message, if any, to display at the playback overlay.
	 * @return The message to display or null if no message to be displayed.
	 */
	@Nullable
	public final String getOverlayMessage()
	{
		return this.metadata.getString("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_OVERLAY_MESSAGE");
	}

	/**
	 * Gets the duration the overlay message should be visible.
	 *
	 * @return The duration the overlay message should be visible for, 0 if not set.
	 */
	public final long getOverlayMessageDuration()
	{
		return this.metadata.getLong("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_OVERLAY_MESSAGE_DURATION", 0);
	}

	/**
	 * Gets the next asset in the playlist.
	 *
	 * @return The next asset after this one to play or null if not available.
	 */
	@Nullable
	public final PlayableAssetInfo getNextAsset()
	{
		return this.metadata.getParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_NEXT_ASSET");
	}

	/**
	 * Checks for the presence of another asset. See {@link #getNextAsset()}.
	 *
	 * @return True if there is another item in the playlist. False otherwise.
	 */
	public final boolean hasNextAsset()
	{
		return this.getNextAsset() != null;
	}

	/**
	 * Gets the custom bindable stored in the {@link PlayableAssetInfo}
	 *
	 * @return A non-null bindable or null if no bindable was provided.
	 */
	@Nullable
	public final Bindable getCustomBindable()
	{
		return this.metadata.getParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_CUSTOM");
	}

	/**
	 * <br/>
	 * <p>Builder for {@link PlayableAssetInfo}. Allows for building up the metadata piecemeal.</p>
	 *
	 */
	public static final class PlayableAssetInfoBuilder
	{
		private final Bundle metadata;
		private final ArrayList<PlayableAssetImage> images;
		private final ArrayList<CaptionsData> captions;

		/**
		 * Constructor that creates a new instance with default settings.
		 */
		public PlayableAssetInfoBuilder()
		{
			// The cast selects the CMSAsset overload. A bare null would be ambiguous with the
			// PlayableAssetInfo constructor.
			this((CMSAsset) null);
		}

		/**
		 * Constructor that uses a given {@link CMSAsset asset} as the base for the builder's initial state.
		 * @param from The asset to store; may be null.
		 */
		public PlayableAssetInfoBuilder(@Nullable final CMSAsset from)
		{
			this.metadata = new Bundle();
			this.images = new ArrayList<>();
			this.captions = new ArrayList<>();
			// A null asset is still stored, so the key exists with a null value and getAsset()
			// returns null.
			this.setAsset(from);
		}

		/**
		 * Constructor that uses a given {@link PlayableAssetInfo} as the base for the builder's initial state.
		 * @param from The object to use as the basis, including its asset.
		 */
		public PlayableAssetInfoBuilder(@NonNull final PlayableAssetInfo from)
		{
			this(from, from.getAsset());
		}

		/**
		 * Constructor that uses a given {@link PlayableAssetInfo} and a given {@link CMSAsset asset}
		 * as the base for the builder's initial state.
		 * @param from The playableAssetInfo object to use as the basis.
		 * @param asset The value to use for {@link PlayableAssetInfo#getAsset()}; may be null.
		 */
		public PlayableAssetInfoBuilder(@NonNull final PlayableAssetInfo from, @Nullable final CMSAsset asset)
		{
			// Copies the mappings so that puts on the builder do not change the keys of the source
			// instance. The image and caption lists are then copied from the source's, so later
			// setImage and addCaptions calls build on the existing entries without changing it.
			this.metadata = new Bundle(from.metadata);
			final ArrayList<PlayableAssetImage> assetImages = this.metadata.getParcelableArrayList("PlayableAssetDataResolutionFactory.PLAYBACK_INFO_FIELD_ASSET_IMAGES");
			this.images = (assetImages == null) ? new ArrayList<PlayableAssetImage>() : new ArrayList<>(assetImages);
			final ArrayList<CaptionsData> assetCaptions = this.metadata.getParcelableArrayList("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_CAPTIONS");
			this.captions = (assetCaptions == null) ? new ArrayList<CaptionsData>() : new ArrayList<>(assetCaptions);
			// Runs after the copy, so the given asset overrides the source's asset. Passing null
			// clears it.
			this.setAsset(asset);
		}

		/**
		 * Set the asset details to use within the playback info.
		 *
		 * @param asset An instance of {@link CMSAsset}, which specifies the endpoints to use for playback strategy resolution.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setAsset(@Nullable final CMSAsset asset)
		{
			this.metadata.putParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_INFO_FIELD_ASSET", asset);
			return this;
		}

		/**
		 * Set an extra value that can be persisted in the playback info. Use for persisting information about the underlying assets
		 * to enable consuming of metadata at a later point. You need to either know the key at the point of consumption or be
		 * in the same module so you can use the same static declarations of the key (either way, you will likely have to access
		 * the field before calling this method ;), or check every field set and see which is the right one to use.
		 * @param key The key to use to persist the field.
		 * @param value The value to associate with the field.
		 * @return A reference to this builder for chaining.
		 * @see #putParcelableExtra(String, Parcelable) For a variation on this method that works with {@link Parcelable} extras.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder putStringExtra(@NonNull final String key, @Nullable final String value)
		{
			// Any key is accepted, including the built-in field keys, so an extra can overwrite a
			// built-in field.
			this.metadata.putString(key, value);
			return this;
		}

		/**
		 * Set an extra value that can be persisted in the playback info. Use for persisting information about the underlying assets
		 * to enable later consuming of metadata. You need to either know the key at the point of consumption or be
		 * in the same module so you can use the same static declarations of the key (either way, you will likely have to access
		 * the field before calling this method ;), or check every field set and see which is the right one to use.
		 * @param key The key to use to persist the field.
		 * @param value The value to associate with the field.
		 * @return A reference to this builder for chaining.
		 * @see #putStringExtra(String, String) For a variation on this method that works with {@link String} extras.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder putParcelableExtra(@NonNull final String key, @Nullable final Parcelable value)
		{
			this.metadata.putParcelable(key, value);
			return this;
		}

		/**
		 * Set whether the item on which the content is based is live content. Defaults to {@code false}.
		 * @param live New value for whether the item is live content
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setLive(boolean live)
		{
			this.metadata.putBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_IS_LIVE", live);
			return this;
		}

		/**
		 * Set whether the controls on the player should allow play/pause.
		 * @param allow Whether play/pause is allowed.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setAllowPlayPause(boolean allow)
		{
			this.metadata.putBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_ALLOW_PLAY_PAUSE", allow);
			return this;
		}

		/**
		 * Set whether the controls UI should allow seeking.
		 * @param allow Whether seeking is allowed.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setAllowSeeking(final boolean allow)
		{
			this.metadata.putBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_ALLOW_SEEKING", allow);
			return this;
		}

		/**
		 * Set whether watch history is allowed to be tracked.
		 * @param allowWatchHistory whether watch history is allowed to be tracked.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setAllowWatchHistory(final boolean allowWatchHistory)
		{
			this.metadata.putBoolean("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_ALLOW_WATCH_HISTORY", allowWatchHistory);
			return this;
		}

		/**
		 * Set the initial position that playback should begin with. Defaults to {@code 0}.
		 * @param initialPosition Number of milliseconds from the beginning of the video.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setInitialPosition(final long initialPosition)
		{
			// Stored as given. Negative values are accepted here and read back as 0 by
			// resolveInitialPosition.
			this.metadata.putLong("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_INITIAL_POSITION", initialPosition);
			return this;
		}

		/**
		 * Set the duration of the video. Defaults to {@code 0} (not known).
		 * @param duration Number of milliseconds of playback represented by the video
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setDuration(final long duration)
		{
			this.metadata.putLong("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_DURATION", duration);
			return this;
		}

		/**
		 * Set the screen id that should be navigated too after the asset finishes playing.
		 * @param screenId The screen id to redirect too
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setNavigateOnEndScreenId(final String screenId)
		{
			this.metadata.putString("PlayableAssetDataResolutionFactory.PLAYBACK_SCREENID_TO_NAVIGATE_ON_END", screenId);
			return this;
		}

		/**
		 * Add an image for the video. An image already added with the same id is replaced.
		 * @param id The id to use to reference the image.
		 * @param url Location of the data for the image
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setImage(final int id, @NonNull final String url)
		{
			final PlayableAssetImage imageData = new PlayableAssetImage(id, new WebImage(Uri.parse(url)));
			boolean updated = false;
			// Linear scan that replaces only the first entry with the same id and keeps its
			// position. If no entry matches, the image is appended.
			for (int i = 0; i < this.images.size(); i++)
			{
				if (this.images.get(i).getId() == id)
				{
					this.images.set(i, imageData);
					updated = true;
					break;
				}
			}
			if (!updated)
			{
				this.images.add(imageData);
			}
			return this;
		}

		/**
		 * Add a CaptionsData to be used.
		 * @param captions should include location, format and language code
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder addCaptions(@NonNull final CaptionsData captions)
		{
			this.captions.add(captions);
			return this;
		}

		/**
		 * Add a {@link Collection} of {@link CaptionsData} to be used.
		 * @param captions should include location, format and language code.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder addAllCaptions(@NonNull final Collection<CaptionsData> captions)
		{
			// Adds each entry through addCaptions without filtering duplicates.
			for(CaptionsData data : captions)
			{
				this.addCaptions(data);
			}
			return this;
		}

		/**
		 * Set the next asset that should be played once playback of the current asset has completed.
		 *
		 * @param info PlayableAssetInfo for the next video to play, or null for none.
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setNextAsset(@Nullable final PlayableAssetInfo info)
		{
			this.metadata.putParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_NEXT_ASSET", info);

			return this;
		}

		/**
		 * Set the {@link Bindable} to provide custom appearance upon the player view or draw.
		 * @param bindable The desired custom appearance or @{code null} to clear any earlier set appearance
		 * @return A reference to this builder for chaining.
		 */
		@NonNull
		public final PlayableAssetInfoBuilder setCustom(@Nullable final Bindable bindable)
		{
			this.metadata.putParcelable("PlayableAssetDataResolutionFactory.PLAYBACK_CUSTOM", bindable);

			return this;
		}

		/**
		 * Constructs an instance of {@link PlayableAssetInfo} with internal checks.
		 *
		 * @return An instance of {@link PlayableAssetInfo} with the set metadata
		 */
		@NonNull
		public final PlayableAssetInfo build()
		{
			// Throws IllegalStateException when the location-and-format key is missing or maps to
			// null.
			return this.buildInternal(true);
		}

		/**
		 * Constructs an instance of {@link PlayableAssetInfo} without internal checks.
		 *
		 * @return An instance of {@link PlayableAssetInfo} with the set metadata
		 */
		@NonNull
		public final PlayableAssetInfo buildUnchecked()
		{
			return this.buildInternal(false);
		}

		@NonNull
		private PlayableAssetInfo buildInternal(final boolean validate)
		{
			// Both lists are written on every build, even when empty, so the built instance
			// carries the current images and captions.
			this.metadata.putParcelableArrayList("PlayableAssetDataResolutionFactory.PLAYBACK_INFO_FIELD_ASSET_IMAGES", new ArrayList<>(this.images));
			this.metadata.putParcelableArrayList("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_CAPTIONS", new ArrayList<>(this.captions));
			// The Bundle and both lists are copied, so later builder calls do not change instances
			// already built. One builder can therefore produce several instances.
			return new PlayableAssetInfo(new Bundle(this.metadata), validate);
		}
	}

	//region PARCEL IMPLEMENTATION

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags)
	{
		// The whole state is the Bundle, so the Parcel constructor must read back exactly one
		// Bundle.
		dest.writeBundle(this.metadata);
	}

	/**
	 * Skips validate(), so an unparcelled instance keeps whatever keys it was written with.
	 */
	protected PlayableAssetInfo(final Parcel source)
	{
		// Sets the restored Bundle's class loader. getAsset() and getCaptions() still set their
		// own loader before reading.
		this.metadata = source.readBundle(PlayableAssetInfo.class.getClassLoader());
	}

	public static final Creator<PlayableAssetInfo> CREATOR = new Creator<PlayableAssetInfo>()
	{
		@Override
		public final PlayableAssetInfo createFromParcel(final Parcel source)
		{
			return new PlayableAssetInfo(source);
		}

		@Override
		public final PlayableAssetInfo[] newArray(final int size)
		{
			return new PlayableAssetInfo[size];
		}
	};

	/**
	 * Pairs an image with the caller-chosen id that setImage uses to find and replace entries.
	 */
	public static final class PlayableAssetImage implements Parcelable
	{
		private final int id;
		private final WebImage image;

		private PlayableAssetImage(final int id, @NonNull final WebImage image)
		{
			this.id = id;
			this.image = image;
		}

		/**
		 * Gets the id of the {@link WebImage image}.
		 *
		 * @return The id of this image
		 */
		public final int getId()
		{
			return id;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags)
		{
			// Writes the id first and the image second; the Parcel constructor must read them in
			// the same order.
			dest.writeInt(this.id);
			dest.writeParcelable(this.image, flags);
		}

		private PlayableAssetImage(final Parcel source)
		{
			this.id = source.readInt();
			this.image = source.readParcelable(WebImage.class.getClassLoader());
		}

		public static final Creator<PlayableAssetImage> CREATOR = new Creator<PlayableAssetImage>()
		{
			@Override
			public final PlayableAssetImage createFromParcel(final Parcel source)
			{
				return new PlayableAssetImage(source);
			}

			@Override
			public final PlayableAssetImage[] newArray(final int size)
			{
				return new PlayableAssetImage[size];
			}
		};
	}

	/**
	 * Encapsulates a location and the format
	 *
	 */
	public static final class PlayableAssetLocationAndFormat implements Parcelable
	{
		private final Uri uri;
		private final StreamingTypes streamingType;
		private final boolean local;

		/**
		 * Constructs a {@link PlayableAssetLocationAndFormat}
		 * @param uriString which is a uri string, either a url to a video, or a local location
		 * @param streamingTypeString the name of a {@link StreamingTypes} value; must resolve to a non-null value
		 * @param local to set if the stream is local
		 */
		public PlayableAssetLocationAndFormat(final String uriString, final String streamingTypeString, final boolean local)
		{
			// Throws when the string does not name a StreamingTypes value, so an instance built
			// this way never holds a null type.
			this(Uri.parse(uriString), DisplayUtils.checkNotNull(StreamingTypes.fromString(streamingTypeString), "Expected non-null value"), local);
		}

		/**
		 * Constructs a {@link PlayableAssetLocationAndFormat}
		 *
		 * @param uri a uri, either a url to a video, or a local location
		 * @param streamingType the streaming type of the video
		 * @param local to set if the stream is local
		 */
		public PlayableAssetLocationAndFormat(final Uri uri, final StreamingTypes streamingType, final boolean local)
		{
			this.uri = uri;
			this.streamingType = streamingType;
			this.local = local;
		}

		/**
		 * Gets the location of the video, can be a url (http, https etc.), or local file.
		 * @return the uri
		 */
		public final Uri getUri()
		{
			return uri;
		}

		/**
		 * Gets the streaming type, which indicates how the URI can be used for playback.
		 * @return the streaming type
		 */
		public final StreamingTypes getStreamingType()
		{
			return streamingType;
		}

		/**
		 * @return True if the URI is local and needs no resolution; otherwise
		 * {@link PlayableAssetInfo#getResolvedUri()} resolves it through the asset's source.
		 */
		public final boolean isLocal()
		{
			return local;
		}

		@Override
		public final String toString()
		{
			return "PlayableAssetLocationAndFormat {" +
					"uri = [" + this.uri + "], " +
					"videoStreamingType = [" + this.streamingType + "], "+
					"isLocal = ["+this.local+"]}";
		}

		@Override
		public final int  describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags)
		{
			dest.writeParcelable(this.uri, flags);
			// Written with toString() and read back with StreamingTypes.fromString(). The two must
			// round-trip, or unparcelling throws.
			dest.writeString(this.streamingType.toString());
			// Encoded as 1 or 0 because the reader compares against 1.
			dest.writeInt(this.local ? 1 : 0);
		}

		private PlayableAssetLocationAndFormat(final Parcel source)
		{
			this.uri = source.readParcelable(Uri.class.getClassLoader());
			this.streamingType = DisplayUtils.checkNotNull(StreamingTypes.fromString(source.readString()));
			this.local = source.readInt() == 1;
		}

		public static final Creator<PlayableAssetLocationAndFormat> CREATOR = new Creator<PlayableAssetLocationAndFormat>()
		{
			@Override
			public final PlayableAssetLocationAndFormat createFromParcel(final Parcel source)
			{
				return new PlayableAssetLocationAndFormat(source);
			}

			@Override
			public final PlayableAssetLocationAndFormat[] newArray(final int size)
			{
				return new PlayableAssetLocationAndFormat[size];
			}
		};
	}

	/**
	 * Captions data: location, format, language code and an optional label.
	 *
	 */
	public static final class CaptionsData implements Parcelable
	{
		private final Uri uri;
		private final String format;
		private final String languageCode;
		private final String label;

		private CaptionsData(@NonNull final String location, @NonNull final String format,
							@NonNull final String languageCode, @Nullable String label)
		{
			// The location is parsed here, after the builder has already rejected null and empty
			// strings.
			this.uri = Uri.parse(location);
			this.format = format;
			this.languageCode = languageCode;
			this.label = label;
		}

		//PARCEL

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags)
		{
			// Writes uri, format, language code and label in that order, which the Parcel
			// constructor must follow. The label may be null.
			dest.writeParcelable(this.uri, flags);
			dest.writeString(this.format);
			dest.writeString(this.languageCode);
			dest.writeString(this.label);
		}

		protected CaptionsData(Parcel in)
		{
			this.uri = in.readParcelable(Uri.class.getClassLoader());
			this.format = in.readString();
			this.languageCode = in.readString();
			this.label = in.readString();
		}

		public static final Creator<CaptionsData> CREATOR = new Creator<CaptionsData>()
		{
			@Override
			public final CaptionsData createFromParcel(Parcel source)
			{
				return new CaptionsData(source);
			}

			@Override
			public final CaptionsData[] newArray(int size)
			{
				return new CaptionsData[size];
			}
		};

		/**
		 * Builder for the {@link CaptionsData}
		 */
		public static final class CaptionsDataBuilder
		{
			private String location;
			private String format;
			private String languageCode;
			private String label;

			/** Set location. Must not be null or empty when building.
			 *
			 * @param location The location
			 * @return this object for chaining.
			 */
			public final CaptionsDataBuilder setLocation(String location)
			{
				this.location = location;
				return this;
			}
			/** Set format. Must not be null or empty when building.
		 	 * @param format The format
		 	 * @return this object for chaining.
			 */
			public final CaptionsDataBuilder setFormat(String format)
			{
				this.format = format;
				return this;
			}

			/** Set languageCode. Must not be null or empty when building.
			 *
			 * @param languageCode The language code
			 * @return this object for chaining.
			 */
			public final CaptionsDataBuilder setLanguageCode(String languageCode)
			{
				this.languageCode = languageCode;
				return this;
			}

			/** Set label.
			 *
			 * @param label The label to use when creating the new CaptionsData. Can be null.
			 * @return this object for chaining.
			 */
			public final CaptionsDataBuilder setLabel(String label)
			{
				this.label = label;
				return this;
			}

			public final CaptionsData build()
			{
				// Null and empty values are both rejected for location, format and language code.
				// The label is never checked.
				if (TextUtils.isEmpty(this.location))
				{
					throw new IllegalStateException("Captions Location cannot be empty");
				}
				if (TextUtils.isEmpty(this.format))
				{
					throw new IllegalStateException("Captions Format cannot be empty");
				}
				if (TextUtils.isEmpty(this.languageCode))
				{
					throw new IllegalStateException("Captions Language Code cannot be empty");
				}

				return new CaptionsData(this.location, this.format, this.languageCode, this.label);
			}
		}
	}
	//endregion
}
