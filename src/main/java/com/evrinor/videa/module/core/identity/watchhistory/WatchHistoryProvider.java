package com.evrinor.videa.module.core.identity.watchhistory;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.config.ConfigurableProvider;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilter;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.helpers.Clock;
import com.evrinor.videa.module.core.videoplayers.PlaybackBinder;
import com.evrinor.videa.module.core.videoplayers.PlaybackMonitor;
import com.evrinor.videa.module.core.videoplayers.PlayerHost;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Base class for providing Watch History data to the core module.
 *
 * Configuration:
 *     "frequency"           : long (the playback position advance in ms between periodic entries)
 *     "completionThreshold" : float (the fraction in [0,1] done to consider complete)
 *     "events"              : Array of String ("onPause", "onResume", "onSeek", "onStop"); absent events are not committed
 */
public abstract class WatchHistoryProvider extends ConfigurableProvider<JsonObject> implements PlaybackBinder
{
    /**
     * Function call registration bitmask constants.
     */
    private static final int BITMASK_ONPAUSE = 1;
    /**
     * Each event has its own bit so several can be combined with OR and tested independently with
     * AND.
     */
    private static final int BITMASK_ONRESUME = 1 << 1;
    private static final int BITMASK_ONSEEK = 1 << 2;
    private static final int BITMASK_ONSTOP = 1 << 3;

    /**
     * Event codes passed to commitWatchHistory.
     */
    private static final int COMMIT_PROGRESS = 0;
    /**
     * These codes are only matched in commitWatchHistory's switch. Any other value throws there.
     */
    private static final int COMMIT_PAUSE = 1;
    private static final int COMMIT_RESUME = 2;
    private static final int COMMIT_SEEK = 3;
    private static final int COMMIT_STOP = 4;

    /**
     * Small tolerance for floating point error when comparing against the completion threshold.
     */
    private static final float COMPLETION_TOLERANCE = 1e-07F;

    /**
     * The application this provider was created with.
     */
    private final Application application;

    /**
     * The minimum advance of the playback position, in ms, between periodic history updates for a given asset.
     */
    private final long frequency;

    /**
     * The completion threshold, expressed as % complete in decimal format [0,1].
     */
    private final float completionThreshold;

    /**
     * The bitmask of event registrations dictating which events are committed.
     */
    private final int eventMask;

    /**
     * The set of active WatchHistoryListeners
     */
    private final Set<WatchHistoryListener> listeners = new HashSet<>();

    private final Object listenersLock = new Object();

    private long lastCommitTimestamp = -1;

    /*
     * CONSTRUCTION AND INITIALIZATION
     */

    protected WatchHistoryProvider(Application app, JsonObject config) throws InvalidConfigurationException
    {
        super(config);
        application = app;

        // validate the configuration
        try
        {
            // A missing "frequency" or "completionThreshold" key, or a value that cannot be read
            // as a number, raises a RuntimeException. The catch below rethrows it as
            // InvalidConfigurationException.
            frequency = config.get("frequency").getAsLong();
            final float completionThreshold = config.get("completionThreshold").getAsFloat();
            if(completionThreshold < 0 || completionThreshold > 1)
            {
                throw new InvalidConfigurationException("Completion threshold must be in the range [0, 1]");
            }
            this.completionThreshold = completionThreshold;

            // The mask is built in a local because eventMask is final and may be assigned only
            // once, after the loop.
            int tempMask = 0;
            final JsonArray events = JsonUtils.getJsonArray(config, "events");
            if(events != null)
            {
                for(JsonElement e : events)
                {
                    // Unknown event names are ignored without error. An element that is not a
                    // string throws from getAsString and is reported as a configuration error.
                    switch(e.getAsString())
                    {
                        case "onPause":
                            tempMask = tempMask | BITMASK_ONPAUSE;
                            break;
                        case "onResume":
                            tempMask = tempMask | BITMASK_ONRESUME;
                            break;
                        case "onSeek":
                            tempMask = tempMask | BITMASK_ONSEEK;
                            break;
                        case "onStop":
                            tempMask = tempMask | BITMASK_ONSTOP;
                            break;
                    }
                }
            }
            eventMask = tempMask;
        }
        catch(RuntimeException re)
        {
            throw new InvalidConfigurationException(re);
        }
    }

    /*
     * LISTENER MANAGEMENT
     */

    /**
     * Adds the provided listener to watch for changes to this provider's watch history state.
     * @param l The WatchHistoryListener to add.
     */
    public final void addListener(WatchHistoryListener l)
    {
        // Listener access always synchronizes on the set itself. Adding a listener that is already
        // present has no effect because the set ignores duplicates.
        synchronized(this.listeners)
        {
            this.listeners.add(l);
        }
    }

    /*
     * BINDING
     */

    /**
     * Returns the configured completionThreshold for this provider.
     */
    public final float getCompletionThreshold()
    {
        return completionThreshold;
    }

    /**
     * Saves a new WatchHistoryEntry for the given asset if the triggering event is enabled in the configured events.
     * @param state The commit event code (one of the COMMIT_* values).
     * @param uid The asset ID
     * @param duration The duration of the asset being viewed.
     * @param position The last-known playhead position in [0,Duration]
     * @param group The group of the asset being viewed.
     */
    private synchronized void commitWatchHistory(final int state, String uid, long duration, long position,
                                                 String group)
    {
        // This runs on the provider monitor, as do deleteWatchHistory and release, so commits,
        // deletes and release never overlap.
        if(!isInitialized())
        {
            Logger.error(logTag, "A request to set watch history was made when this provider was not initialized!");
            return;
        }

        if(TextUtils.isEmpty(uid))
        {
            Logger.error(logTag, "Could not set watch history for asset: UID cannot be empty!");
            return;
        }

        // ensure the function call is allowed
        boolean allowed;
        // COMMIT_PROGRESS is always allowed. The other codes are committed only if their event is
        // listed in the "events" configuration.
        switch(state)
        {
            case COMMIT_PROGRESS:
                allowed = true;
                break;
            case COMMIT_PAUSE:
                allowed = (this.eventMask & BITMASK_ONPAUSE) == BITMASK_ONPAUSE;
                break;
            case COMMIT_RESUME:
                allowed = (this.eventMask & BITMASK_ONRESUME) == BITMASK_ONRESUME;
                break;
            case COMMIT_SEEK:
                allowed = (this.eventMask & BITMASK_ONSEEK) == BITMASK_ONSEEK;
                break;
            case COMMIT_STOP:
                allowed = (this.eventMask & BITMASK_ONSTOP) == BITMASK_ONSTOP;
                break;
            default:
                throw new RuntimeException("Unhandled state: " + state);

        }

        if(allowed)
        {
            final WatchHistoryEntry entry =
                    new WatchHistoryEntry(uid, Clock.getInstance().getTime(TimeUnit.MILLISECONDS), duration, position, group);
            saveEntry(entry);
        }
    }

    /**
     * Posts an entry to all listeners
     * @param entry THe {@link WatchHistoryEntry} describing the commit event to submit to listeners
     */
    protected void onEntryCommitted(final WatchHistoryEntry entry)
    {
        Logger.debug(logTag, "Watch history entry successfully committed: " + entry.toString());
        synchronized(this.listeners)
        {
            for(final WatchHistoryListener listener : this.listeners)
            {
                // Each callback is posted through HandlerHelper instead of being called inline
                // while the listener set is locked. entry must be final to be captured by the
                // anonymous Runnable.
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        listener.onWatchHistoryEntryCommitted(entry);
                    }
                });
            }
        }
    }


    /**
     * This function deletes the history of a provided UID.
     *
     * @param uid The uid to delete.
     */
    public final synchronized void deleteWatchHistory(String uid)
    {
        if(!isInitialized())
        {
            Logger.error(logTag, "A request to delete a watch history entry was made when this provider "
                    + "was not initialized!");
            return;
        }
        removeEntry(uid);
    }

    /**
     * Provides a more detailed callback to other listeners if they care about removals.
     * @param uid The UID of the removed entry
     */
    protected void onEntryDeleted(final String uid)
    {
        Logger.info(logTag, "Watch history entry successfully deleted: " + uid);
        synchronized(this.listeners)
        {
            for(final WatchHistoryListener listener : this.listeners)
            {
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        listener.onWatchHistoryEntryDeleted(uid);
                    }
                });
            }
        }
    }

    /**
     * A callback that is triggered when all the watchhistory has been cleared
     */
    protected final void onCleared()
    {
        synchronized(this.listeners)
        {
            for(final WatchHistoryListener listener : this.listeners)
            {
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        listener.onWatchHistoryCleared();
                    }
                });
            }
        }
    }

    /*
     * MISC FUNCTIONS
     */

    @Override
    public synchronized void release(Application a)
    {
        // The provider monitor is taken first and the listener set second. Other paths that need
        // both locks should keep this order.
        super.release(a);
        synchronized(this.listeners)
        {
            this.listeners.clear();
        }
    }

    @Override
    public final <T extends Fragment & PlayerHost> void bindPlayer(T fragment)
    {
        if(this.isInitialized())
        {
            // Each call attaches a new PlaybackSync to the host. When the provider is not allowed
            // at bind time, nothing is attached.
            final PlaybackSync sync = new PlaybackSync(fragment);
            sync.bind();
        }
    }

    /*
     * ABSTRACT METHODS
     */

    /**
     * Provides the watch history value for the given UID, either as a position in ms or as the
     * percentage of completion.
     * @param uid The UID to get the latest watch history for.
     * @param ms Pass true to get the watch history position value in ms; false to get the
     *           percentage of completion.
     * @return The watch history value for the given UID.
     */
    public abstract long getPosition(String uid, boolean ms);

    /**
     * Creates an implementation-specific BindableResolver using the provided JSON configuration.
     * @param config The JSON Configuration of the resolver.
     * @return see description.
     * @throws com.evrinor.videa.module.core.exceptions.InvalidConfigurationException
     */
    public abstract BindableResolver createResolver(JsonObject config, BindableFilter chainFilter,
                                                    BindableFilter bindableFilter) throws InvalidConfigurationException;

    /**
     * Fetches a formal entry describing watch history for the given asset, or null, if no such data exists
     * @param uid The UID of the asset to fetch the latest {@link WatchHistoryEntry} for
     * @return The {@link WatchHistoryEntry} instance detailing the latest watch history data of the given asset. If
     *         no such data exists, this method should return null.
     */
    public abstract WatchHistoryEntry getEntry(String uid);

    /**
     * Writes an entry for the given property set to the underlying persisted data store
     * @param entry The {@link WatchHistoryEntry} object describing the data to persist
     */
    protected abstract void saveEntry(WatchHistoryEntry entry);

    /**
     * Returns an implementation-specific list of asset UIDs accessed by the provider instance.
     * @param group The GroupId to filter the list by.
     * @param sort Used to specify whether the list should be sorted.
     * @return The list of UIDs.
     */
    public abstract List<String> listEntryIds(String group, boolean sort);

    /**
     * Removes the entry specified by the given UID
     * @param uid the UID of the entry to delete
     */
    protected abstract void removeEntry(String uid);



    /*
     * COMPARATOR
     */

    /**
     * The class WatchHistoryEntryComparator orders WatchHistoryEntries by the WatchHistoryEntry's timestamp.
     */
    public static final class WatchHistoryEntryComparator implements Comparator
    {
        private final boolean reverse;

        /**
         * The no-argument constructor gives ascending timestamp order.
         */
        public WatchHistoryEntryComparator(){this(false);}

        public WatchHistoryEntryComparator(boolean reverse)
        {
            this.reverse = reverse;
        }

        /**
         * Compares two WatchHistoryEntries by their timestamps, the later being considered "bigger."
         * @param a First history entry.
         * @param b Second history entry.
         * @return 0 if either value is null; otherwise a negative value, 0 or a positive value as a.timestamp is
         *         smaller than, equal to or greater than b.timestamp (the sign is inverted when reversed).
         */
        public final int compareEntries(WatchHistoryEntry a, WatchHistoryEntry b)
        {
            if(a == null || b == null)
            {
                // A null on either side compares as equal to anything.
                return 0;
            }

            // Long.compare avoids the overflow that subtracting timestamps could cause. By default
            // older entries sort first; with reverse set, newer entries sort first.
            return reverse ? Long.compare(b.getTimestamp(), a.getTimestamp()) : Long.compare(a.getTimestamp(), b.getTimestamp());
        }

        /**
         * Compares its two WatchHistoryEntries operation of the comparator.
         */
        @Override
        public final int compare(Object a, Object b)
        {
            // Arguments that are not WatchHistoryEntry instances throw ClassCastException.
            return compareEntries((WatchHistoryEntry)a, (WatchHistoryEntry)b);
        }
    }

    /*
     * INNER CLASSES AND INTERFACES
     */

    /**
     * The class WatchHistoryEntry provides an abstract datastructure for representing the watch history of assets.
     */
    public static final class WatchHistoryEntry implements Parcelable
    {
        private static final String TAG = Logger.getTag(WatchHistoryEntry.class);

        /**
         * The asset UID this entry describes
         */
        private final String uid;

        /**
         * The timestamp of this entry
         */
        private final long timestamp;

        /**
         * The total duration of the asset in ms
         */
        private final long durationMs;

        /**
         * The entry's position in the asset in ms
         */
        private final long positionMs;

        /**
         * The percentage complete, as a function of position/duration that will be [0,1]
         */
        private final float percentDone;

        /**
         * The group UID this entry belongs to
         */
        private final String group;

        /**
         * Constructs a new WatchHistoryEntry with the provided data; this class is immutable. If the supplied positionMS is outside the bounds
         * [0,durationMS] it will be clamped to the respective value.
         * @param uid The assetID these history values describe
         * @param timestamp When this entry was created.
         * @param durationMs The duration of the asset.
         * @param positionMs The last known position of the asset.
         * @param group The group uid that this entry belongs to (if applicable).
         */
        public WatchHistoryEntry(String uid, long timestamp, long durationMs, long positionMs,
                                 String group)
        {
            this.uid = uid;
            this.timestamp = timestamp;
            this.durationMs = durationMs;

            if(positionMs < 0 || positionMs > durationMs)
            {
                // Out-of-range positions are clamped into [0, durationMs]. Example with duration
                // 100000: position 120000 becomes 100000 and -5 becomes 0.
                this.positionMs = Math.min(durationMs, Math.max(0, positionMs));
                Logger.warn(TAG, "Position value is beyond the expected range of [0, Duration]; "
                        + "limiting value: [" + positionMs + " -> " + this.positionMs + "]");
            }
            else
            {
                this.positionMs = positionMs;
            }

            // The ratio uses the already clamped position, so it stays in [0,1]. A duration of 0
            // or less yields 0 instead of dividing by zero. Example: 45000 / 90000 gives 0.5.
            this.percentDone = this.durationMs > 0 ? (float) Math.max(0.0, Math.min(1.0, (double) this.positionMs / (double) this.durationMs)) : 0f;
            this.group = group;
        }

        public final String getUid(){return uid;}

        public final long getTimestamp(){return timestamp;}

        public final long getDurationMs(){return durationMs;}

        public final long getPositionMs(){return positionMs;}

        public final float getPercentDone(){return percentDone;}

        public final String getGroup(){return group;}

        /**
         * Determines if this entry describes an asset that is considered completed based on the
         * completion threshold provided by the related provider.
         * @param provider The provider that owns this entry.
         * @return False if the provider is null or the position doesn't meet the threshold.
         */
        public final boolean isCompleted(WatchHistoryProvider provider)
        {
            // A null provider means no threshold is known, so the entry is reported as not
            // completed.
            return provider != null && isComplete(provider, this);
        }

        private static boolean isComplete(WatchHistoryProvider p, WatchHistoryEntry e)
        {
            // The tolerance keeps a percentDone that float rounding puts just below the threshold
            // from being treated as incomplete. A threshold of 0 makes every entry complete. A
            // threshold of 1 needs the position to reach the full duration, within the tolerance.
            return e.percentDone >= (p.completionThreshold - WatchHistoryProvider.COMPLETION_TOLERANCE);
        }

        /**
         * Constructs a WatchHistoryEntry from its parcelable container
         * @param in The {@link Parcel} that contains the data of this {@link WatchHistoryEntry}
         */
        private WatchHistoryEntry(Parcel in)
        {
            // The read order must match the write order in writeToParcel. percentDone is not
            // written; it is recomputed here by the main constructor from the duration and
            // position.
            this(in.readString(), in.readLong(), in.readLong(), in.readLong(), in.readString());
        }

        @Override
        public final int describeContents()
        {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        /**
         * Serializes this {@link WatchHistoryEntry} to a {@link Parcel} for internal transport
         */
        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(uid);
            dest.writeLong(timestamp);
            dest.writeLong(durationMs);
            dest.writeLong(positionMs);
            dest.writeString(group);
        }

        @Override
        public final String toString()
        {
            return "mUid=" + this.uid + ", mTimestampOfEntry="
                    + this.timestamp + ", mPositionMs=" + positionMs
                    + ", mAssetDurationMs=" + durationMs
                    + ", mPercentDone=" + percentDone
                    + ", mGroup=" + group;
        }

        /**
         * Android requires a static field named CREATOR to rebuild Parcelable instances.
         */
        public static final Creator<WatchHistoryEntry> CREATOR = new Creator<WatchHistoryEntry>()
        {
            @Override
            public final WatchHistoryEntry createFromParcel(Parcel source)
            {
                return new WatchHistoryEntry(source);
            }

            @Override
            public final WatchHistoryEntry[] newArray(int size)
            {
                return new WatchHistoryEntry[size];
            }
        };
    }

    public interface WatchHistoryListener
    {
        /**
         * A callback that is triggered when an entry is successfully committed
         * @param entry The {@link WatchHistoryEntry} that signals what data was actually committed to the watch history
         *              this callback corresponds to
         */
        void onWatchHistoryEntryCommitted(WatchHistoryEntry entry);

        /**
         * A callback that is triggered when an entry is successfully deleted
         * @param assetUid the UID of the entry that was removed
         */
        void onWatchHistoryEntryDeleted(String assetUid);

        /**
         * A callback that is triggered when all the watch history data has been cleared
         */
        void onWatchHistoryCleared();
    }

    /**
     * Subclass of {@link PlaybackMonitor.Callback} used to bind player callbacks to {@link PlaybackSync} instances
     */
    private final class PlaybackSync extends PlaybackMonitor.Callback
    {
        /**
         * The backing {@link PlayerHost} that this sync is registered against
         */
        private final PlayerHost host;

        /**
         * The latest {@link PlaybackStateCompat} we've received from the host
         */
        private PlaybackStateCompat playbackState;

        /**
         * The latest {@link MediaMetadataCompat} we've received from the host
         */
        private MediaMetadataCompat metadata;

        /**
         * The latest {@link PlayableAssetInfo} we've received from the host
         */
        private PlayableAssetInfo assetInfo;

        /**
         * The latest {@link CMSAsset} retrieved from the {@link #assetInfo}
         */
        private CMSAsset asset;

        /**
         * The playback position at which the last periodic watch history entry was sent. This is used
         * to determine whether enough playback has passed to send another one.
         */
        private long lastEntryTimestamp = -1;

        /**
         * Constructs a new PlaybackSync instance bound to the provided host
         * @param host The human-interaction host {@link Fragment}
         */
        private PlaybackSync(PlayerHost host)
        {
            this.host = host;
        }

        /**
         * Binds this PlaybackSync against its backing {@link #host}
         */
        private void bind()
        {
            this.host.attach(this);
        }

        /**
         * Updates the current playback state with the provided asset info
         */
        @Override
        public final void onAssetInfo(PlayableAssetInfo assetInfo)
        {
            this.assetInfo = assetInfo;
            // The asset is derived from the info and becomes null whenever the info is null.
            this.asset = this.assetInfo != null ? this.assetInfo.getAsset() : null;
        }

        /**
         * Processes user-facing state updates from the backing {@link #host}
         */
        @Override
        public final void onPlaybackStateChanged(PlaybackStateCompat oldState, PlaybackStateCompat newState)
        {
            // update local state
            playbackState = newState;

            // if no asset is set, bail out
            if(assetInfo == null)
            {
                // playbackState has already been stored above, so a later onAssetReleased can
                // still replay it as a stop even when no entry is sent now.
                Logger.warn(logTag, "Playback state sync with no asset information; cannot send watch history result.");
                return;
            }

            // if watch history is not allowed, bail out
            if(!assetInfo.isWatchHistoryAllowed())
            {
                Logger.debug(logTag, "Watch History is not enabled for this asset: " + assetInfo);
                return;
            }

            // if the asset is live, bail out
            if(assetInfo.isLive())
            {
                Logger.debug(logTag, "Not setting watch history for live asset.");
                return;
            }

            // try to retrieve a valid uid
            final String uid = assetInfo.getAssetId();
            if(TextUtils.isEmpty(uid))
            {
                Logger.debug(logTag, "Cannot set watch history entry without a valid UID: " + assetInfo);
                return;
            }

            // process extras
            final Bundle extras = newState.getExtras();
            long adjPosition;
            // The exact content time extra takes precedence, and the base state position is used
            // when that key is absent. Only this branch clamps negatives to 0 here; the no-extras
            // branch relies on the clamp in WatchHistoryEntry.
            if(extras != null)
            {
                // the exact content time if it is present, or the base position if not
                adjPosition = Math.max(0, extras.getLong("WatchHistoryProvider.PLAYBACK_STATE_EXTRA_EXACT_CONTENT_TIME", newState.getPosition()));
            }
            else
            {
                // resolve base value
                adjPosition = newState.getPosition();
            }

            // process the state update
            sendResult(uid, oldState != null ? oldState.getState() : PlaybackStateCompat.STATE_NONE,
                    newState.getState(),
                    metadata != null ? metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : 0,
                    adjPosition,
                    asset != null? this.asset.getAssetId() : null);
        }

        /**
         * Updates local metadata reference with the provided new instance
         */
        @Override
        public final void onMetadataChanged(MediaMetadataCompat oldMetadata, MediaMetadataCompat newMetadata)
        {
            // Entry durations come from METADATA_KEY_DURATION of this metadata. Until metadata
            // arrives the duration passed is 0, so the entry's position is clamped to 0 and
            // percentDone is 0. For example, position 45000 with duration 0 is stored as position
            // 0.
            metadata = newMetadata;
        }

        /**
         * Clears the current {@link #assetInfo} and associated metadata
         */
        @Override
        public final void onAssetReleased(PlayableAssetInfo assetInfo)
        {
            if(playbackState != null)
            {
                // This synthesizes a STOPPED state at the last known position so releasing an
                // asset commits a stop entry through the normal path. It must run before assetInfo
                // is cleared below, because onPlaybackStateChanged returns early when assetInfo is
                // null.
                onPlaybackStateChanged(playbackState, new PlaybackStateCompat.Builder(playbackState)
                        .setState(PlaybackStateCompat.STATE_STOPPED, playbackState.getPosition(), playbackState.getPlaybackSpeed()).build());
                playbackState = null;
            }

            this.assetInfo = null;
            this.asset = null;
            this.metadata = null;
            // This resets the frequency gate so the first PLAYING update of the next asset commits
            // immediately.
            this.lastEntryTimestamp = -1;
        }

        /**
         * Clears this {@link PlaybackSync} from the backing {@link #host}
         */
        @Override
        public final void onDetached()
        {
            this.host.detach(this);
        }

        /**
         * Triggers a watch history commit based on the current player state
         * @param previousState The player state prior to this commit event
         * @param currentState The current player state
         * @param duration The total duration of the asset, in ms
         * @param position The current playhead position in the asset, in ms
         * @param assetUid The current asset UID
         * @param groupUid The UID of the group this asset belongs to (may be null)
         */
        private void sendResult(String assetUid, int previousState, int currentState, long duration, long position, String groupUid)
        {
            switch(currentState)
            {
                case PlaybackStateCompat.STATE_STOPPED:
                    // commit at the new position on stop
                    commitWatchHistory(COMMIT_STOP, assetUid, duration, position, groupUid);
                    break;

                case PlaybackStateCompat.STATE_PAUSED:
                    // commit unless we were already paused
                    if(previousState != PlaybackStateCompat.STATE_PAUSED)
                    {
                        // A pause is committed only on the transition into PAUSED, so repeated
                        // paused updates do not add duplicate entries.
                        commitWatchHistory(COMMIT_PAUSE, assetUid, duration, position, groupUid);
                    }
                    break;

                case PlaybackStateCompat.STATE_PLAYING:
                    // commit only once the position advanced by at least the configured frequency since the last commit
                    if(lastEntryTimestamp == -1 || position >= lastEntryTimestamp + frequency)
                    {
                        // Only a playing-to-playing update counts as periodic progress, and
                        // progress is always committed. Any other previous state, including
                        // paused, buffering, none or seeking, is treated as a resume and depends
                        // on the "onResume" event.
                        if(previousState != PlaybackStateCompat.STATE_NONE && previousState == PlaybackStateCompat.STATE_PLAYING)
                        {
                            // periodic update during continuous playback
                            commitWatchHistory(COMMIT_PROGRESS, assetUid, duration, position, groupUid);
                        }
                        else
                        {
                            // playback is being started or resumed
                            commitWatchHistory(COMMIT_RESUME, assetUid, duration, position, groupUid);
                        }
                        // This is updated whenever the gate passes, even if commitWatchHistory
                        // then drops the entry, for example when "onResume" is not in the
                        // configured events. The frequency window still restarts from this
                        // position.
                        lastEntryTimestamp = position;
                    }
                    break;

                // Fast-forward and rewind both count as seeking. Each update in either state
                // commits if "onSeek" is configured, and neither moves the periodic gate.
                case PlaybackStateCompat.STATE_FAST_FORWARDING:
                case PlaybackStateCompat.STATE_REWINDING:
                    // seeking
                    commitWatchHistory(COMMIT_SEEK, assetUid, duration, position, groupUid);
                    break;

                // Other states, such as buffering, none or error, never produce an entry.
                default:
                    break;
            }
        }
    }
}
