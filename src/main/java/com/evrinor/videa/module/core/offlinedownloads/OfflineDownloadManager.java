package com.evrinor.videa.module.core.offlinedownloads;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The offline downloads: each item, by its uid, with its latest state. */
public final class OfflineDownloadManager
{
    /** The state of an item that has not started. */
    private static final OfflineItem.State NOT_STARTED = new OfflineItem.State(0, null, null, 0, 0);

    private final Map<String, OfflineItem> items = new LinkedHashMap<>();
    private final Map<String, OfflineItem.State> states = new HashMap<>();

    /** The items, by uid, in the order they were added. */
    @NonNull
    public synchronized Map<String, OfflineItem> getItems()
    {
        return new LinkedHashMap<>(this.items);
    }

    @NonNull
    public synchronized OfflineItem.State getState(@NonNull final OfflineItem item)
    {
        final OfflineItem.State state = this.states.get(item.getValue(OfflineItem.KEY_UID));
        return (state != null) ? state : NOT_STARTED;
    }

    /** How many items are downloading. */
    public synchronized int getQueuedCount()
    {
        int count = 0;
        for (final OfflineItem.State state : this.states.values())
        {
            count += state.isDownloading() ? 1 : 0;
        }
        return count;
    }

    /** Keeps the item's latest state. */
    public synchronized void setState(@NonNull final OfflineItem item, @NonNull final OfflineItem.State state)
    {
        final String uid = item.getValue(OfflineItem.KEY_UID);
        this.items.put(uid, item);
        this.states.put(uid, state);
    }

    /** Forgets the item's download; false where there was none. */
    public synchronized boolean cancel(@NonNull final String uid)
    {
        this.states.remove(uid);
        return this.items.remove(uid) != null;
    }
}
