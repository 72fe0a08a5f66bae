package com.evrinor.videa.module.core.identity.watchhistory;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.databinding.bindables.BindingHub;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The assets watched in this session, the latest first, as the watch history commits them; their
 * changes are told to bindings of {@link #getKeyName()}.
 */
public final class WatchHistoryManager implements WatchHistoryProvider.WatchHistoryListener
{
    private static final String KEY_NAME = "app.watchHistory.session";
    private static final WatchHistoryManager INSTANCE = new WatchHistoryManager();

    private final LinkedList<String> sessionUids = new LinkedList<>();

    private WatchHistoryManager()
    {
    }

    @NonNull
    public static WatchHistoryManager getInstance()
    {
        return INSTANCE;
    }

    /** The binding field whose bindings change with the session's list. */
    @NonNull
    public static String getKeyName()
    {
        return KEY_NAME;
    }

    /** The UIDs watched in this session, the latest first. */
    @NonNull
    public synchronized List<String> getSessionUids()
    {
        return new ArrayList<>(this.sessionUids);
    }

    @Override
    public void onWatchHistoryEntryCommitted(final WatchHistoryProvider.WatchHistoryEntry entry)
    {
        synchronized (this)
        {
            this.sessionUids.remove(entry.getUid());
            this.sessionUids.addFirst(entry.getUid());
        }
        BindingHub.getInstance().notifyChanged(KEY_NAME);
    }

    @Override
    public void onWatchHistoryEntryDeleted(final String assetUid)
    {
        synchronized (this)
        {
            this.sessionUids.remove(assetUid);
        }
        BindingHub.getInstance().notifyChanged(KEY_NAME);
    }

    @Override
    public void onWatchHistoryCleared()
    {
        synchronized (this)
        {
            this.sessionUids.clear();
        }
        BindingHub.getInstance().notifyChanged(KEY_NAME);
    }
}
