/*
 * Turns a JSON playback action config into immutable fields, optionally merged first with a named
 * set of player defaults. It then combines those fields with a CMS asset to build
 * PlayableAssetInfo for a player. buildPlayableAssetInfo evaluates the configured title, source,
 * format, duration and conditional flags against a component and asset, and keeps values the asset
 * already supplies when the asset is available. resolvePlayableAssetInfo builds the entry for the
 * current asset. When a collection resolver is configured, it also blocks on a BindableGenerator
 * and links the generated items after that entry, optionally truncating the chain. Both the action
 * and its Defaults round-trip through Parcels, and the parcel reader must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.CallableFutureTask;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.results.ResultHolder;
import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.cms.models.contents.NotPlayableException;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.ConfigReader;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableGenerator;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBinding;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingEvaluationException;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParserException;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.videoplayers.StreamingTypes;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class PlaybackAction extends Action {
    //region Constants
    private static final String logTag = Logger.getTag(PlaybackAction.class);

    /**
     * These keys are looked up in the images map, and applyImages maps each of them to a fixed
     * slot index on the builder.
     */
    private static final String ASSET_IMAGE_FIELD_THUMBNAIL = "thumbnail";
    private static final String ASSET_IMAGE_FIELD_POSTER_PORTRAIT = "posterPortrait";
    private static final String ASSET_IMAGE_FIELD_POSTER_LANDSCAPE = "posterLandscape";

    /**
     * Holds the default alias passed to parseTimeUnit, so durations are read as milliseconds when
     * durationUnit is absent.
     */
    private static final class ASSET_TIME_UNITS {
        private static final String MILLIS = "ms";
    }
    //endregion

    public static final class Defaults implements Parcelable {
        //region Fields
        private final JsonObject original;
        /**
         * Comes from the required "id" field, so an entry without one makes the constructor throw
         * InvalidConfigurationException.
         */
        private final String identifier;
        /**
         * A deep copy of the entry with "id" removed, so merging it into an action config never
         * carries the identifier, and edits to it never reach original.
         */
        private final JsonObject values;
        //endregion

        public Defaults(JsonObject configEntry) throws InvalidConfigurationException {
            // Keeps the given object itself, because toString and parceling both use its full
            // text, including "id".
            this.original = configEntry;

            //get the identifier
            this.identifier = ConfigReader.getRequiredString(this.original, "id");

            //get the values
            this.values = this.original.deepCopy();

            //remove the ID field
            this.values.remove("id");
        }

        /**
         * Returns the stored object itself rather than a copy, so any change a caller makes
         * persists into later uses of these defaults.
         */
        public final JsonObject getValues() {
            return this.values;
        }

        public final String getIdentifier() {
            return this.identifier;
        }

        @Override
        public final String toString() {
            return this.original.toString();
        }

        //region Parcelable implementation
        //CREATOR variable to auto-generate instances from Parcels
        public static final Parcelable.Creator<Defaults> CREATOR = new Parcelable.Creator<Defaults>() {
            @Override
            public final Defaults createFromParcel(Parcel parcel) {
                // The parcel holds the original JSON text, and rebuilding reruns the validating
                // constructor. Creator cannot throw checked exceptions, so a missing id surfaces
                // as a RuntimeException.
                try {
                    return new Defaults(parcel);
                } catch (InvalidConfigurationException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public final Defaults[] newArray(int size) {
                return new Defaults[size];
            }
        };

        private Defaults(Parcel parcel) throws InvalidConfigurationException {
            // Reparses the string written by writeToParcel. A string that is not a JSON object
            // fails in Gson before the public constructor runs.
            this(new JsonParser().parse(parcel.readString()).getAsJsonObject());
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Writes the untouched original, including "id", so the reader can derive identifier
            // and values exactly as the first construction did.
            dest.writeString(this.original.toString());
        }

        @Override
        public final int describeContents() {
            return 0;
        }
        //endregion
    }

    //region Fields
    private final String source;
    /**
     * Like source, this is a required binding expression. It is evaluated on every build and
     * turned into a StreamingTypes value.
     */
    private final String format;
    /**
     * An optional binding expression. When it is non-empty, resolveAssetReference evaluates it to
     * choose a different CMSAsset to play and bind against.
     */
    private final String modelReference;
    /**
     * The unit the evaluated duration is given in. The value is converted from this unit to
     * milliseconds before setDuration.
     */
    private final TimeUnit durationUnit;
    private final String duration;
    private final String title;
    private final String subTitle;
    private final String description;
    /**
     * Evaluated and truncated to a whole number, then passed to setInitialPosition without any
     * unit conversion. Playlist items skip it.
     */
    private final String startTime;
    private final String player;
    /**
     * These conditional bindings are evaluated per asset. A failure while evaluating any of them
     * makes buildPlayableAssetInfo throw NotPlayableException.
     */
    private final ConditionalBinding live;
    private final ConditionalBinding allowPlayPause;
    private final ConditionalBinding allowSeeking;
    private final ConditionalBinding trackProgress;
    /**
     * Optional custom JSON wrapped as a Bindable. It is null when the merged config has no
     * "custom" object.
     */
    private final Bindable custom;
    /**
     * Maps image names to URLs. It is an ArrayMap when built from JSON and a HashMap after
     * unparceling.
     */
    private final Map<String, String> images;
    /**
     * The optional playlist resolver. When it is null, resolvePlayableAssetInfo returns only the
     * current asset's info.
     */
    private BindableResolver collection;
    private final String screenIdToNavigateOnEnd;
    //endregion

    public PlaybackAction(final JsonObject config) throws InvalidConfigurationException {
        // Defaults are looked up by the config's "playerConfigId". Merging only happens when
        // ConfigManager returns a non-null Defaults for that id.
        this(config, ConfigManager.getInstance().getPlayerDefaults(JsonUtils.getString(config, "playerConfigId")));
    }

    public PlaybackAction(final JsonObject config, final Defaults defaults) throws InvalidConfigurationException {
        //always call related super constructor
        super(config);

        //merge defaults with configuration
        final JsonObject mergedConfig;
        // Without defaults, the raw config is parsed as it is.
        if (defaults != null) {
            // Every field below is read from the merged result, while the superclass constructor
            // receives only the unmerged config.
            mergedConfig = JsonUtils.merge(2, config, defaults.getValues());
        } else {
            mergedConfig = config;
        }

        //catch all runtime exceptions and report as ICE
        try {
            //parse the fields from the merged configuration
            this.source = ConfigReader.getRequiredString(mergedConfig, "source");
            this.format = ConfigReader.getRequiredString(mergedConfig, "format");
            this.modelReference = JsonUtils.getString
                    (mergedConfig, "model");
            this.title = JsonUtils.getString
                    (mergedConfig, "title");
            this.subTitle = JsonUtils.getString
                    (mergedConfig, "subTitle");
            this.description = JsonUtils.getString
                    (mergedConfig, "description");
            this.duration = JsonUtils.getString
                    (mergedConfig, "duration");
            this.startTime = JsonUtils.getString
                    (mergedConfig, "startTime");
            this.screenIdToNavigateOnEnd = JsonUtils.getString
                    (mergedConfig, "screenIdToNavigateOnEnd");

            //parse the conditional bindings
            this.live = ConditionalBinding.parse(JsonUtils.getString
                    (mergedConfig, "live"), false);
            this.allowPlayPause = ConditionalBinding.parse(JsonUtils.getString
                    (mergedConfig, "allowPlayPause"), true);
            // If this yields no binding, seeking falls back to the negation of live, so a live
            // stream disallows seeking unless allowSeeking is configured.
            ConditionalBinding allowSeeking = ConditionalBinding.parseOrDefault(JsonUtils.getString
                    (mergedConfig, "allowSeeking"), null);
            this.allowSeeking = allowSeeking != null ? allowSeeking : this.live.negate();
            this.trackProgress = ConditionalBinding.parse(JsonUtils.getString
                    (mergedConfig, "trackProgress"), true);

            // When the custom config is absent, custom stays null, and buildPlayableAssetInfo
            // still passes that null to setCustom when it overrides.
            final JsonObject customConfig = JsonUtils.getJsonObject(mergedConfig, "custom");
            if (customConfig != null) {
                this.custom = new BindableJson(customConfig);
            } else {
                this.custom = null;
            }

            final JsonObject collectionConfig = JsonUtils.getJsonObject
                    (mergedConfig, "collection");
            if(collectionConfig != null) {
                // DelegationRegistry picks the resolver from the collection config.
                // BindableGenerator later uses it to fetch the playlist.
                this.collection = DelegationRegistry.getInstance().createBindableResolver(collectionConfig);
            } else {
                this.collection = null;
            }

            final String playerName = JsonUtils.getString
                    (mergedConfig, "player");
            // A missing or empty player name falls back to the literal "Default".
            this.player = TextUtils.isEmpty(playerName) ? "Default" : playerName;

            //build the map of images
            this.images = new ArrayMap<>();
            JsonObject imagesConfig = JsonUtils.getJsonObject
                    (mergedConfig, "images");
            if(imagesConfig != null) {
                for (Map.Entry<String, JsonElement> imageEntry : imagesConfig.entrySet()) {
                    // Each value must be an element that getAsString accepts. Anything else throws
                    // a runtime exception, which is reported as InvalidConfigurationException
                    // below.
                    this.images.put(imageEntry.getKey(), imageEntry.getValue().getAsString());
                }
            }

            //get the time unit for the duration
            this.durationUnit = parseTimeUnit(JsonUtils.optString
                    (mergedConfig, "durationUnit", ASSET_TIME_UNITS.MILLIS));
        } catch (RuntimeException e) {
            // Any runtime failure while reading the merged config is rethrown as a configuration
            // error, and so is a conditional binding parse error.
            throw new InvalidConfigurationException(e);
        } catch (ConditionalBindingParserException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    //region Accessors
    public final String getPlayer() {
        return this.player;
    }
    //endregion

    /**
     * Utility method to merge an asset's default playback information with any extra playback
     * information provided by this action.
     *
     * If a playlist is required for this particular playback action, this method will block
     * while playlist data is fetched, and the playlist is linked after the initial asset's
     * {@link PlayableAssetInfo}.
     *
     * This is a potentially very long-running method; it blocks the calling thread until the
     * playlist has been resolved.
     */
    public final PlayableAssetInfo resolvePlayableAssetInfo(final Context context, final BindableComponent component, final CMSAsset asset, final boolean truncatePlaylist) {
        PlayableAssetInfo playableAssetInfo = null;
        PlayableAssetInfo.PlayableAssetInfoBuilder previousInfoBuilder;

        //resolve playable asset information for the current asset
        previousInfoBuilder = null;
        try {
            // The initial entry keeps the configured start time. A failure here is tolerated only
            // when a collection can still supply a playlist.
            previousInfoBuilder = this.buildPlayableAssetInfo(component, asset, false);
        } catch (IllegalArgumentException | NotPlayableException e) {
            //not playable, ignore
            Logger.warn(logTag, "Failed to resolve initial playback information.");
        }

        //perform a couple of checks
        if (previousInfoBuilder == null && this.collection == null) {
            //current asset is not playable and no collection is provided
            throw new IllegalStateException("Could not generate playback information");
        }

        // Past the check above, a missing collection means the builder is non-null, so building it
        // here cannot hit null.
        if (this.collection == null) {
            //no playlist needs to be resolved, so we will return just the default asset information
            return previousInfoBuilder.build();
        } else {
            //configuration has a playlist - evaluate the BindableGenerator to get the fully
            //resolved playlist
            Logger.debug(logTag, "Attempting to resolve playlist for asset");
            // The holder and latch are shared with the callback. The callback sets the holder only
            // for a non-empty result list, so the holder stays unset on failure.
            final ResultHolder<PlayableAssetInfo> playlistResult = new ResultHolder<>();
            // Has a count of one and is released in the callback's finally block, so await returns
            // after success, failure or an empty result alike.
            final CountDownLatch latch = new CountDownLatch(1);
            final BindableGenerator bindableGenerator = new BindableGenerator(this.collection, context, component, asset, new CallableFutureTask.FutureCallback<List<Bindable>>() {
                @Override
                public void onComplete(final Future<List<Bindable>> future) {
                    // Processing runs through HandlerHelper.execute, and the waiting thread
                    // resumes only once this Runnable has finished and counted down.
                    HandlerHelper.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<Bindable> bindables = null;
                                Throwable throwable = null;
                                try {
                                    // ExecutionException is unwrapped so that the log shows the
                                    // generator's own failure instead of the wrapper.
                                    bindables = future.get();
                                } catch (InterruptedException | CancellationException e) {
                                    throwable = e;
                                } catch (ExecutionException e) {
                                    throwable = e.getCause();
                                }

                                if (throwable != null) {
                                    Logger.error(logTag, "Failed to resolve playlist collection", throwable);
                                } else {
                                    // A null or empty result leaves the holder unset, which makes
                                    // the method fall back to the current asset's info below.
                                    if (bindables != null && bindables.size() > 0) {
                                        //create a deque and fill it up with PlayableAssetInfo's generated from
                                        //the fetched playlist
                                        final Deque<PlayableAssetInfo.PlayableAssetInfoBuilder> infoList = new LinkedList<>();
                                        for (Bindable bindable : bindables) {
                                            // Items that are not CMSAssets, or are not playable,
                                            // are skipped, so the playlist may be shorter than the
                                            // generated list.
                                            if (bindable instanceof CMSAsset) {
                                                try {
                                                    // Playlist items ignore startTime, so only the
                                                    // initial asset gets a configured initial position.
                                                    infoList.add(buildPlayableAssetInfo(component, (CMSAsset) bindable, true));
                                                } catch (IllegalArgumentException | NotPlayableException e) {
                                                    //asset is not playable - just ignore
                                                    Logger.error(logTag, "Failed to create PlayableAssetInfo from CMSAsset: " + bindable, e);
                                                }
                                            } else {
                                                //not an asset
                                                Logger.warn(logTag, "Bindable is not an instance of CMSAsset, cannot resolve PlayableAssetInfo");
                                            }
                                        }

                                        //loop over items from the queue and set their next fields
                                        PlayableAssetInfo.PlayableAssetInfoBuilder next = null;
                                        PlayableAssetInfo.PlayableAssetInfoBuilder current = null;
                                        // Walks from the tail, so each entry's next is an already
                                        // built later entry. For builders X, Y, Z, Z is taken
                                        // first, then Y gets Z as next, then X gets Y, and current
                                        // ends as X, heading the chain X, Y, Z.
                                        while ((next = infoList.pollLast()) != null) {
                                            if (current != null) {
                                                next.setNextAsset(current.build());
                                            }
                                            current = next;
                                        }

                                        // current is null only when every item was skipped. Each
                                        // builder is built after its next is set, so each built
                                        // node carries the rest of the chain.
                                        playlistResult.set(current != null ? current.build() : null);
                                    }
                                }
                            } finally {
                                latch.countDown();
                            }
                        }
                    });
                }
            });
            // Starts resolution. Whether the callback fires during run() or later, the latch makes
            // the code below wait for it.
            bindableGenerator.run();

            //block until the playlist has been resolved
            try {
                // Blocks the calling thread, with no timeout, until the callback releases the
                // latch.
                latch.await();
            } catch (InterruptedException e) {
                // After an interrupt, the method carries on with whatever the holder contains,
                // which may be nothing.
                Logger.error(logTag, "Resolution of playlist collection interrupted", e);
            }

            //check the result and apply it if it is not null
            playableAssetInfo = playlistResult.get();
            // When both exist, the playlist is appended after the current asset. With no current
            // builder, the playlist head itself becomes the result.
            if (playableAssetInfo != null) {
                if(previousInfoBuilder != null) {
                    previousInfoBuilder.setNextAsset(playableAssetInfo);
                    playableAssetInfo = previousInfoBuilder.build();
                }
            } else {
                Logger.debug(logTag, "No playlist could be generated");
                // Without a playlist, the current asset's info is used, or null when that also
                // failed, which triggers the exception below.
                playableAssetInfo = previousInfoBuilder != null ? previousInfoBuilder.build() : null;
            }
        }

        // Reached with null only when neither the current asset nor the playlist produced any
        // info.
        if (playableAssetInfo == null) {
            throw new IllegalStateException("Could not resolve initial playback information and no playlist could be resolved");
        }

        //playlist handling
        if (truncatePlaylist && previousInfoBuilder != null) {
            //truncate playlist before returning so that the playlist only spans [currentAsset, last]
            final CMSAsset initialPlayableAsset = playableAssetInfo.getAsset();
            // previousInfoBuilder is non-null here, so the head is always the current asset's
            // entry, possibly with the playlist linked after it.
            if (initialPlayableAsset != null) {
                final String initialPlayableAssetUid = initialPlayableAsset.getAssetId();
                if (!TextUtils.isEmpty(initialPlayableAssetUid)) {
                    int numTruncated = 0;
                    PlayableAssetInfo previous, next;
                    previous = playableAssetInfo;
                    next = previous.getNextAsset();
                    // previous ends at the last entry in the chain whose asset ID equals the
                    // head's, or at the head if none match, and numTruncated counts every entry
                    // after the head. For example, the chain A, B, A, C with head A leaves
                    // previous at the second A and numTruncated at 3.
                    while (next != null) {
                        CMSAsset nextAsset = next.getAsset();
                        if (nextAsset != null && initialPlayableAssetUid.equals(nextAsset.getAssetId())) {
                            previous = next;
                        }
                        numTruncated++;
                        next = next.getNextAsset();
                    }

                    if (previous != playableAssetInfo) {
                        Logger.warn(logTag, "Truncating " + numTruncated + " assets from generated playlist");
                    }

                    //copy the builder used for the provided/initial asset and return that as the first item in the playlist
                    return new PlayableAssetInfo.PlayableAssetInfoBuilder(previous).setInitialPosition(playableAssetInfo.getInitialPositionMillis()).build();
                } else {
                    //asset does not have UID
                    Logger.warn(logTag, "Initial playable asset has no UID associated with it; cannot truncate playlist");
                }
            } else {
                //no CMSAsset was found
                Logger.warn(logTag, "Initial playable asset has no CMSAsset associated with it; cannot truncate playlist");
            }
        }

        return playableAssetInfo;
    }

    /**
     * Utility method to merge an asset's default playback information with any extra playback
     * information provided by this action; the start time is ignored when requested (e.g. for playlists).
     */
    public final PlayableAssetInfo.PlayableAssetInfoBuilder buildPlayableAssetInfo(final BindableComponent component, CMSAsset asset, boolean ignoreStartTime) throws NotPlayableException {
        PlayableAssetInfo info = null;
        PlayableAssetInfo.PlayableAssetInfoBuilder infoBuilder;

        try {
            // A null asset, or one that throws NotPlayableException, leaves info null. The builder
            // then starts empty and every field below comes from this action.
            info = asset != null ? asset.getPlayableInfo() : null;
        } catch (NotPlayableException e) {
            Logger.warn(logTag, "Could not determine initial playback information", e);
        }

        if (info != null) {
            infoBuilder = new PlayableAssetInfo.PlayableAssetInfoBuilder(info);
        } else {
            infoBuilder = new PlayableAssetInfo.PlayableAssetInfoBuilder();
        }

        //resolve alternative asset if a reference was provided
        if (!TextUtils.isEmpty(this.modelReference)) {
            // The asset set on the builder, and used for every binding below, may be the
            // referenced one rather than the argument.
            asset = resolveAsset(component, asset);
        }
        infoBuilder.setAsset(asset);

        // Existing values are kept only when the original asset had playable info and the possibly
        // resolved asset is non-null and available. Otherwise each block below overrides.
        final boolean reuseExistingPlayableAssetInfo = (info != null && asset != null && asset.isAvailable());
        // One binder over this component and the resolved asset evaluates every expression below.
        final DataBinder dataBinder = new DataBinder.Builder().withComponent(component).withBindable(asset).build();

        //override or set title
        if (!reuseExistingPlayableAssetInfo || TextUtils.isEmpty(info.getTitle())) {
            // When overriding, the extra is put even if no title is configured, in which case the
            // value put is null. The subtitle and description blocks follow the same rule.
            String title = null;
            if (!TextUtils.isEmpty(this.title)) {
                title = dataBinder.evaluate(this.title);
            }
            infoBuilder.putStringExtra("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_TITLE", title);
        }

        //override or set sub title
        if (!reuseExistingPlayableAssetInfo || TextUtils.isEmpty(info.getSubTitle())) {
            String subTitle = null;
            if (!TextUtils.isEmpty(this.subTitle)) {
                subTitle = dataBinder.evaluate(this.subTitle);
            }
            infoBuilder.putStringExtra("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_SUB_TITLE", subTitle);
        }

        //override or set description
        if (!reuseExistingPlayableAssetInfo || TextUtils.isEmpty(info.getDescription())) {
            String description = null;
            if (!TextUtils.isEmpty(this.description)) {
                description = dataBinder.evaluate(this.description);
            }
            infoBuilder.putStringExtra("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_DESCRIPTION", description);
        }

        //override or set source and format
        PlayableAssetInfo.PlayableAssetLocationAndFormat locationAndFormat = info != null ? info.getLocationAndFormat() : null;
        // A non-empty configured source or format takes precedence, and each falls back to the
        // existing location's value. The local flag is carried over from the existing location, or
        // is false when there is none.
        if (!reuseExistingPlayableAssetInfo || locationAndFormat == null) {
            Uri sourceUri = null;
            StreamingTypes streamingType = null;

            if (!TextUtils.isEmpty(this.source)) {
                sourceUri = Uri.parse(dataBinder.evaluate(this.source));
            } else if (locationAndFormat != null) {
                sourceUri = locationAndFormat.getUri();
            }

            if (!TextUtils.isEmpty(this.format)) {
                streamingType = StreamingTypes.fromString(dataBinder.evaluate(this.format));
            } else if (locationAndFormat != null) {
                streamingType = locationAndFormat.getStreamingType();
            }

            // A location extra is written only when both parts resolve. Otherwise a single warning
            // names what is missing and no new location extra is put.
            if (sourceUri != null && streamingType != null) {
                locationAndFormat = new PlayableAssetInfo.PlayableAssetLocationAndFormat(sourceUri, streamingType, locationAndFormat != null && locationAndFormat.isLocal());
                infoBuilder.putParcelableExtra("PlayableAssetDataResolutionFactory.PLAYBACK_METADATA_FIELD_LOCATION_AND_FORMAT", locationAndFormat);
            } else if (sourceUri == null && streamingType == null) {
                Logger.warn(logTag, "Missing source URI and video streaming type for playback action; cannot generate " + Logger.getClassName(PlayableAssetInfo.PlayableAssetLocationAndFormat.class, 0));
            } else if (sourceUri == null) {
                Logger.warn(logTag, "Missing source URI for playback action; cannot generate " + Logger.getClassName(PlayableAssetInfo.PlayableAssetLocationAndFormat.class, 0));
            } else {
                Logger.warn(logTag, "Missing video streaming type for playback action; cannot generate " + Logger.getClassName(PlayableAssetInfo.PlayableAssetLocationAndFormat.class, 0));
            }
        }

        //override or set custom
        if (!reuseExistingPlayableAssetInfo || info.getCustomBindable() == null) {
            // Puts null when the action has no custom config.
            infoBuilder.setCustom(this.custom);
        }

        // Configured image URLs are applied whether or not the existing info is reused.
        this.applyImages
                (infoBuilder, ASSET_IMAGE_FIELD_THUMBNAIL, ASSET_IMAGE_FIELD_POSTER_PORTRAIT, ASSET_IMAGE_FIELD_POSTER_LANDSCAPE);

        //set live state if bindings are correct
        final boolean isLive;
        try {
            // These bindings see the resolved asset, and an evaluation failure marks the whole
            // asset as not playable.
            isLive = this.live.evaluate(component, asset);
            infoBuilder.setLive(isLive);
            infoBuilder.setAllowPlayPause(this.allowPlayPause.evaluate(component, asset));
            infoBuilder.setAllowSeeking(this.allowSeeking.evaluate(component, asset));
        } catch (ConditionalBindingEvaluationException e) {
            throw new NotPlayableException("Failed to evaluate conditional bindings for playback state information", e);
        }

        //set duration if binding is correct
        if (!isLive && !TextUtils.isEmpty(this.duration) /* exclude for live streams */) {
            try {
                // The bound text is parsed as a double, truncated, then converted from
                // durationUnit to milliseconds. For example, "90.7" with durationUnit "s" gives
                // 90, then 90000. TimeUnit.convert saturates at Long.MAX_VALUE instead of
                // overflowing.
                long duration = (long)Double.parseDouble(dataBinder.evaluate(this.duration));
                duration = TimeUnit.MILLISECONDS.convert(duration, this.durationUnit);
                infoBuilder.setDuration(duration);
            } catch (NumberFormatException e) {
                //error reading the duration - not mission critical, issue a log and continue
                Logger.error(logTag, "Could not determine asset length", e);
            }
        }

        //set whether or not asset position tracking is allowed
        try {
            // Watch history follows trackProgress, and an evaluation failure marks the asset as
            // not playable, as above.
            infoBuilder.setAllowWatchHistory(this.trackProgress.evaluate(component, asset));
        } catch (ConditionalBindingEvaluationException e) {
            throw new NotPlayableException("Failed to evaluate conditional bindings for playback state information", e);
        }

        //set the start time for the asset if binding is correct
        if (!ignoreStartTime && !TextUtils.isEmpty(this.startTime)) {
            try {
                // Truncated like the duration but never converted: "12.9" becomes 12 and is passed
                // unchanged to setInitialPosition.
                long startTime = (long)Double.parseDouble(dataBinder.evaluate(this.startTime));
                infoBuilder.setInitialPosition(startTime);
            } catch (NumberFormatException e) {
                //error reading the start time - not mission critical, issue a log and continue
                Logger.error(logTag, "Could not determine initial playback position", e);
            }
        }

        if (!TextUtils.isEmpty(this.screenIdToNavigateOnEnd)) {
            infoBuilder.setNavigateOnEndScreenId(this.screenIdToNavigateOnEnd);
        }

        return infoBuilder;
    }

    /**
     * Return the CMSAsset referenced by the ModelReference field if provided. Otherwise, return
     * the currently provided CMSAsset.
     */
    public final CMSAsset resolveAsset(BindableComponent component, CMSAsset asset) {
        // The same asset serves both as the binding context and as the fallback.
        return resolveAssetReference(component, asset, asset);
    }

    /**
     * Return the CMSAsset referenced by the ModelReference field if provided. Otherwise, return
     * the provided fallback CMSAsset.
     */
    public final CMSAsset resolveAssetReference(BindableComponent component, CMSAsset referenceAsset, CMSAsset fallback) {
        if (TextUtils.isEmpty(this.modelReference)) {
            return fallback;
        }

        //attempt to resolve the model reference and use as the current model for the PlayerFragment
        final DataBinder modelAssetReferenceBinder = new DataBinder.Builder().withComponent(component).withBindable(referenceAsset).build();
        final Object modelAssetReference = modelAssetReferenceBinder.evaluateObject(this.modelReference);
        if (modelAssetReference instanceof CMSAsset) {
            return ((CMSAsset) modelAssetReference);
        } else {
            // With a null fallback, the failure is not logged and null is returned.
            if(fallback != null) {
                Logger.error(logTag, "Failed to resolve CMSAsset from reference (using provided asset instead): " + this.modelReference);
            }
            return fallback;
        }
    }

    /**
     * Only the names passed in are looked up. A missing or empty URL leaves that slot untouched by
     * this call.
     */
    private void applyImages(final PlayableAssetInfo.PlayableAssetInfoBuilder playableAssetInfoBuilder, final String... assetFields) {
        for(final String assetField : assetFields) {
            final String assetImageUrl = this.images.get(assetField);
            if(!TextUtils.isEmpty(assetImageUrl)) {
                switch(assetField) {
                    case ASSET_IMAGE_FIELD_THUMBNAIL:
                        // The thumbnail goes to slot 0, the portrait poster to slot 1 and the
                        // landscape poster to slot 2.
                        playableAssetInfoBuilder.setImage(0, assetImageUrl);
                        break;

                    case ASSET_IMAGE_FIELD_POSTER_PORTRAIT:
                        playableAssetInfoBuilder.setImage(1, assetImageUrl);
                        break;

                    case ASSET_IMAGE_FIELD_POSTER_LANDSCAPE:
                        playableAssetInfoBuilder.setImage(2, assetImageUrl);
                        break;

                    default:
                        Logger.warn(logTag, "Found an image at key \"" + assetField + "\" that cannot be mapped to any known PlayableAssetImageType");
                        break;
                }
            }
        }
    }

    /**
     * Matches exact, case-sensitive aliases, and null, empty and unknown strings all give
     * MILLISECONDS. For example, "min" gives MINUTES, while "Min" gives MILLISECONDS.
     */
    private static TimeUnit parseTimeUnit(final String timeUnit) {
        final String finalTimeUnit = (TextUtils.isEmpty(timeUnit) ? ASSET_TIME_UNITS.MILLIS : timeUnit);
        switch(finalTimeUnit) {
            case "ns":
            case "nano":
            case "nanoseconds":
                return TimeUnit.NANOSECONDS;

            case "ms":
            case "millis":
            case "milliseconds":
                return TimeUnit.MILLISECONDS;

            case "s":
            case "sec":
            case "seconds":
                return TimeUnit.SECONDS;

            case "min":
            case "minute":
            case "minutes":
                return TimeUnit.MINUTES;

            case "h":
            case "hour":
            case "hours":
                return TimeUnit.HOURS;

            case "d":
            case "day":
            case "days":
                return TimeUnit.DAYS;

            // Only this escaped symbol and the full word map to MICROSECONDS.
            case "\u03bcs":
            case "microseconds":
                return TimeUnit.MICROSECONDS;

            default:
                return TimeUnit.MILLISECONDS;
        }
    }

    @Override
    public final int getActionCode() {
        return 2;
    }

    //region Parcelable implementation
    //CREATOR variable to auto-generate instances from Parcels
    public static final Parcelable.Creator<PlaybackAction> CREATOR = new Parcelable.Creator<PlaybackAction>() {
        @Override
        public final PlaybackAction createFromParcel(Parcel parcel) {
            // Rebuilds the action without config parsing or defaults merging, so every value comes
            // from the instance that wrote the parcel.
            return new PlaybackAction(parcel);
        }

        @Override
        public final PlaybackAction[] newArray(int size) {
            return new PlaybackAction[size];
        }
    };

    /**
     * Reads must mirror writeToParcel exactly, after Action's own fields. Reordering either side
     * misreads every later field.
     */
    private PlaybackAction(Parcel parcel) {
        super(parcel);

        //read all fields in the order they were written
        this.modelReference = parcel.readString();
        this.title = parcel.readString();
        this.subTitle = parcel.readString();
        this.description = parcel.readString();
        this.durationUnit = (TimeUnit)parcel.readSerializable();
        this.duration = parcel.readString();
        this.source = parcel.readString();
        this.format = parcel.readString();
        this.startTime = parcel.readString();

        //images field
        this.images = new HashMap<>();
        // Images come back as a HashMap filled from the parcel.
        parcel.readMap(this.images, String.class.getClassLoader());

        this.player = parcel.readString();
        this.screenIdToNavigateOnEnd = parcel.readString();
        // The conditional bindings, the collection resolver and custom are read as Parcelables. A
        // field that was null when written reads back as null.
        this.live = parcel.readParcelable(ConditionalBinding.class.getClassLoader());
        this.allowPlayPause = parcel.readParcelable(ConditionalBinding.class.getClassLoader());
        this.allowSeeking = parcel.readParcelable(ConditionalBinding.class.getClassLoader());
        this.trackProgress = parcel.readParcelable(ConditionalBinding.class.getClassLoader());
        this.collection = parcel.readParcelable(BindableResolver.class.getClassLoader());
        this.custom = parcel.readParcelable(BindableJson.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Action's fields are written first, matching the super(parcel) call in the reading
        // constructor.
        super.writeToParcel(dest, flags);

        //write all fields to the parcel
        dest.writeString(this.modelReference);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.description);
        dest.writeSerializable(this.durationUnit);
        dest.writeString(this.duration);
        dest.writeString(this.source);
        dest.writeString(this.format);
        dest.writeString(this.startTime);

        //images field
        dest.writeMap(this.images);

        dest.writeString(this.player);
        dest.writeString(this.screenIdToNavigateOnEnd);
        dest.writeParcelable(this.live, flags);
        dest.writeParcelable(this.allowPlayPause, flags);
        dest.writeParcelable(this.allowSeeking, flags);
        dest.writeParcelable(this.trackProgress, flags);
        dest.writeParcelable(this.collection, flags);
        dest.writeParcelable(this.custom, flags);
    }
    //endregion
}
