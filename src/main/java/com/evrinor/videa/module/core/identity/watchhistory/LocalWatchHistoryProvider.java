/*
 * Keeps the watch history on the device in a private preferences file named "watchHistory", one
 * JSON string per asset UID holding the timestamp, duration, position and group. saveEntry and
 * removeEntry write through the preferences editor and then call onEntryCommitted or
 * onEntryDeleted, so listeners hear of a change only after the preferences hold it. getEntry
 * parses a stored string back into a WatchHistoryEntry, and getPosition and listEntryIds are both
 * built on it. listEntryIds reads every stored key. createResolver hands the config and both
 * filters to a new WatchHistoryUIDBindableResolver.
 */
package com.evrinor.videa.module.core.identity.watchhistory;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilter;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.WatchHistoryUIDBindableResolver;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The watch history kept on the device: one entry per asset, in the app's preferences. */
public final class LocalWatchHistoryProvider extends WatchHistoryProvider
{
    /**
     * Keys are asset UIDs and values are the JSON text that saveEntry writes, so each UID holds at
     * most one entry and saving it again overwrites the old one.
     */
    private final SharedPreferences entries;

    public LocalWatchHistoryProvider(@NonNull final Application app, @NonNull final JsonObject config) throws InvalidConfigurationException
    {
        super(app, config);
        // MODE_PRIVATE limits the file to this app. The file is opened once here and shared by
        // every read and write that follows.
        this.entries = app.getSharedPreferences("watchHistory", Context.MODE_PRIVATE);
    }

    @Override
    public long getPosition(final String uid, final boolean ms)
    {
        final WatchHistoryEntry entry = this.getEntry(uid);
        if (entry == null)
        {
            // An asset with no entry reads as position zero in either unit.
            return 0;
        }
        // With ms false, the result is getPercentDone() times 100, truncated toward zero by the
        // long cast. For example, 0.456 gives 45.
        return ms ? entry.getPositionMs() : (long) (entry.getPercentDone() * 100);
    }

    @Override
    public BindableResolver createResolver(final JsonObject config, final BindableFilter chainFilter, final BindableFilter bindableFilter) throws InvalidConfigurationException
    {
        return new WatchHistoryUIDBindableResolver(config, chainFilter, bindableFilter);
    }

    @Override
    public WatchHistoryEntry getEntry(final String uid)
    {
        final String text = this.entries.getString(uid, null);
        if (text == null)
        {
            // A null value means nothing was ever saved under this UID, or it was removed.
            return null;
        }
        // The text must be a JSON object with numeric "timestamp", "duration" and "position"
        // fields, which are the names saveEntry writes.
        final JsonObject json = new JsonParser().parse(text).getAsJsonObject();
        return new WatchHistoryEntry(uid, json.get("timestamp").getAsLong(), json.get("duration").getAsLong(),
                json.get("position").getAsLong(), JsonUtils.getString(json, "group"));
    }

    @Override
    protected void saveEntry(final WatchHistoryEntry entry)
    {
        final JsonObject json = new JsonObject();
        json.addProperty("timestamp", entry.getTimestamp());
        json.addProperty("duration", entry.getDurationMs());
        json.addProperty("position", entry.getPositionMs());
        json.addProperty("group", entry.getGroup());
        // apply() queues the disk write. The in-memory preferences already return the new value,
        // so a getEntry call right after this sees the entry.
        this.entries.edit().putString(entry.getUid(), json.toString()).apply();
        // Listeners are told only after the new entry is in the preferences.
        this.onEntryCommitted(entry);
    }

    /** The ids of the group's entries (all where the group is null), the latest first where sorted. */
    @SuppressWarnings("unchecked")
    @Override
    public List<String> listEntryIds(final String group, final boolean sort)
    {
        final List<WatchHistoryEntry> found = new ArrayList<>();
        for (final Map.Entry<String, ?> stored : this.entries.getAll().entrySet())
        {
            // Each stored key is parsed again on every listing, so the cost grows with the number
            // of saved entries.
            final WatchHistoryEntry entry = this.getEntry(stored.getKey());
            // A null group matches every entry. Otherwise the group must be equal, so an entry
            // saved with a null group matches only the null filter.
            if (group == null || group.equals(entry.getGroup()))
            {
                found.add(entry);
            }
        }
        // Without sort, the order is whatever the map from getAll yields, which is not defined.
        if (sort)
        {
            Collections.sort(found, new WatchHistoryEntryComparator(true));
        }
        final List<String> ids = new ArrayList<>(found.size());
        for (final WatchHistoryEntry entry : found)
        {
            ids.add(entry.getUid());
        }
        return ids;
    }

    @Override
    protected void removeEntry(final String uid)
    {
        // The deletion is queued with apply, and onEntryDeleted follows, in the same order as
        // saveEntry.
        this.entries.edit().remove(uid).apply();
        this.onEntryDeleted(uid);
    }
}
