/*
 * Records the screens shown, newest first, and tells registered listeners about each new entry
 * from a throttled task. push turns a screen into an immutable, parcelable entry. addEntry, locked
 * on the instance, puts that entry at the head of a history capped at 100 and on a pending queue,
 * then schedules the throttled runner. Each run drains the queue in insertion order and, for every
 * entry, hands HandlerHelper one runnable per listener, built from a snapshot of the listener set.
 * Listeners live in their own set under their own lock, apart from the history.
 */
package com.evrinor.videa.module.core.helpers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.async.ThrottledRunner;
import com.evrinor.videa.module.core.components.groups.screens.ScreenComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Thread-safe class used to keep track of changes to the current {@link ScreenComponent}. <br/>
 * The history holds at most 100 entries; the oldest entries are dropped first.
 * Changes will be aggregated and broadcasted to listeners at a short interval.
 *
 */
public final class ScreenHistoryHelper
{
    private static final String LOG_TAG = Logger.getTag(ScreenHistoryHelper.class);

    /**
     * Retrieve the current singleton instance of the {@link ScreenHistoryHelper}. <br/>
     * Note: This instance is lazily instantiated.
     *
     * @return The instance of this class
     */
    public static ScreenHistoryHelper getInstance()
    {
        // The holder class is initialized on the first call only, so the instance is created
        // lazily, and JVM class initialization creates it once even when callers arrive
        // concurrently.
        return SingletonHolder.INSTANCE;
    }

    //  Singleton instance holder
    private static final class SingletonHolder
    {
        public static final ScreenHistoryHelper INSTANCE = new ScreenHistoryHelper();
    }

    private ScreenHistoryHelper()
    {
    }

    /**
     * Returns true only when the entry was recorded. It returns false when recording is disabled
     * or the screen equals the newest entry, and in that case listeners hear nothing.
     */
    public final boolean push(final ScreenComponent screen)
    {
        return this.addEntry(new ScreenHistoryEntry(screen));
    }

    /** Adds a listener of the history's changes; it hears them off the main thread. */
    public final void addListener(final ScreenHistoryListener listener)
    {
        // This is the same lock the broadcaster takes to snapshot the set; being a HashSet, the
        // set keeps one copy of a listener added twice, and callback order is unspecified.
        synchronized (this.listeners)
        {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(final ScreenHistoryListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.remove(listener);
        }
    }

    public interface ScreenHistoryListener
    {
        void onScreenHistoryChanged(final ScreenHistoryEntry entry);
    }

    /**
     * Snapshot of a screen's id, name and bindable taken at push time; equality over these three
     * values is what lets addEntry drop a repeat of the newest screen.
     */
    public static final class ScreenHistoryEntry implements Parcelable
    {
        public static final Creator<ScreenHistoryEntry> CREATOR = new Creator<ScreenHistoryEntry>()
        {
            @Override
            public final ScreenHistoryEntry createFromParcel(Parcel in)
            {
                return new ScreenHistoryEntry(in);
            }

            @Override
            public final ScreenHistoryEntry[] newArray(int size)
            {
                return new ScreenHistoryEntry[size];
            }
        };

        private final String screenId;
        private final String screenName;
        private final Bindable bindable;

        private ScreenHistoryEntry(final ScreenComponent screen)
        {
            this(screen.getScreenId(), screen.getScreenName(), screen.getBindable());
        }

        private ScreenHistoryEntry(final String id, final String name, final Bindable bindable)
        {
            this.screenId = id;
            this.screenName = name;
            this.bindable = bindable;
        }

        @Override
        public final boolean equals(Object obj)
        {
            // TextUtils.equals treats two nulls as equal, and a null argument fails the instanceof
            // check, so comparing against an empty history's peekFirst() yields false.
            return obj instanceof ScreenHistoryEntry && TextUtils.equals(this.screenId, ((ScreenHistoryEntry) obj).screenId) &&
                    TextUtils.equals(this.screenName, ((ScreenHistoryEntry) obj).screenName) && DisplayUtils.areEqual(this.bindable, ((ScreenHistoryEntry) obj).bindable);
        }

        @Override
        public final String toString()
        {
            return Logger.getTag(this, "@" + Integer.toHexString(this.hashCode())) + ": [mScreenId=" + this.screenId + "], [mScreenName=" + this.screenName + "], [mScreenBindable=" + this.bindable + "]";
        }

        /**
         * Reads the fields in the order writeToParcel writes them: id, name, then bindable.
         */
        private ScreenHistoryEntry(Parcel in)
        {
            this.screenId = in.readString();
            this.screenName = in.readString();
            this.bindable = in.readParcelable(Bindable.class.getClassLoader());
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.screenId);
            dest.writeString(this.screenName);
            dest.writeParcelable(this.bindable, flags);
        }
    }

    private final Set<ScreenHistoryListener> listeners = new HashSet<>();
    /**
     * The ThrottledRunner, given a 500 ms period, decides when this drain runs; pushes in between
     * only add to pendingEntries, so one run can deliver several entries.
     */
    private final ThrottledRunner broadcaster = new ThrottledRunner(new Runnable()
    {
        @Override
        public final void run()
        {
            ScreenHistoryEntry entry;

            // Each entry is broadcast on its own, oldest first, and the loop stops only when poll
            // finds the queue empty, so entries queued during a run may be delivered by that same
            // run.
            while ((entry = pendingEntries.poll()) != null)
            {
                final ScreenHistoryEntry updateEntry = entry;
                final Runnable[] broadcasts;

                // Runnables are built while holding the lock but run after releasing it, so a
                // callback can add or remove listeners without blocking on this lock.
                synchronized (listeners)
                {
                    broadcasts = new Runnable[listeners.size()];

                    int count = 0;

                    for (final ScreenHistoryListener listener : listeners)
                    {
                        broadcasts[count++] = new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                listener.onScreenHistoryChanged(updateEntry);
                            }
                        };
                    }
                }

                try
                {
                    // runAllAndWait is called once per entry, so listeners receive entries one at
                    // a time in queue order; a TaskException is logged and the loop moves on to
                    // the next entry.
                    HandlerHelper.runAllAndWait(broadcasts);
                }
                catch (HandlerHelper.TaskException e)
                {
                    Logger.error(LOG_TAG, "Failed to broadcast screen history update: " + entry, e);
                }
            }
        }
    }, 500L, TimeUnit.MILLISECONDS);

    /**
     * Hand-off from addEntry to the broadcaster; being a concurrent queue, it lets the broadcaster
     * poll without taking the instance lock that addEntry holds.
     */
    private final BlockingQueue<ScreenHistoryEntry> pendingEntries = new LinkedBlockingDeque<>();
    /**
     * Newest entry at the head; it is only touched inside the synchronized addEntry.
     */
    private final LinkedList<ScreenHistoryEntry> history = new LinkedList<>();
    private int maxHistorySize = 100;
    private boolean enabled = true;

    private synchronized boolean addEntry(final ScreenHistoryEntry entry)
    {
        // Only consecutive duplicates are dropped, so a screen equal to an older entry is recorded
        // again; for example, A, B, A gives three entries, while A, A gives one.
        if(!this.enabled || entry.equals(this.history.peekFirst()))
        {
            return false;
        }

        this.history.addFirst(entry);
        this.pendingEntries.add(entry);

        // Each call adds exactly one entry, so removing a single oldest entry keeps the list at
        // maxHistorySize; with the limit at 100, the 101st push drops the first.
        if(this.history.size() > this.maxHistorySize)
        {
            this.history.pollLast();
        }

        // Scheduling comes after the entry is queued, so the run it triggers finds that entry.
        this.broadcaster.schedule();
        return true;
    }
}
