/*
 * Keeps the favourites table of the local database behind one shared instance, and fetches the
 * writable database from the database manager on each call instead of holding it. Writes go
 * straight to SQL. Every read runs through query, which turns each row's uid and grp columns into
 * a LocalFavourite and always closes its cursor. Counts come from loading the matching rows and
 * measuring the list.
 */
package com.evrinor.videa.module.core.components.favourites.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.identity.favourites.LocalFavouritesProvider.LocalFavourite;
import com.evrinor.videa.module.core.storage.local.LocalDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The favourites kept in the app's database, by UID with an optional group, the newest first. */
public final class FavouriteStore
{
    private static final FavouriteStore INSTANCE = new FavouriteStore();

    private FavouriteStore()
    {
    }

    @NonNull
    public static FavouriteStore getInstance()
    {
        return INSTANCE;
    }

    private static SQLiteDatabase database()
    {
        return LocalDatabase.DatabaseManager.getInstance().getWritableDatabase();
    }

    /** Whether favourites can be kept: the database opens. */
    public boolean isEnabled()
    {
        return database().isOpen();
    }

    /** Adds the favourite; false where it was already there. */
    public boolean add(@NonNull final LocalFavourite favourite)
    {
        final ContentValues values = new ContentValues();
        values.put("uid", favourite.getUid());
        values.put("grp", favourite.getGroup());
        // The insertion time in milliseconds is what getByGroup sorts on, newest first.
        values.put("added", System.currentTimeMillis());
        // With CONFLICT_IGNORE, a row that breaks a constraint of the table is skipped and insert
        // returns -1 instead of throwing, so add returns false.
        return database().insertWithOnConflict(LocalDatabase.FAVOURITES, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    @Nullable
    public LocalFavourite get(@NonNull final String uid)
    {
        final List<LocalFavourite> found = query("SELECT uid, grp FROM " + LocalDatabase.FAVOURITES + " WHERE uid = ?", uid);
        // Only the first matching row is kept; an unknown uid gives null.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the favourite; false where it was not there. */
    public boolean remove(@NonNull final String uid)
    {
        return database().delete(LocalDatabase.FAVOURITES, "uid = ?", new String[]{uid}) > 0;
    }

    public boolean contains(@NonNull final String uid)
    {
        return this.get(uid) != null;
    }

    public long getTotalCount()
    {
        // Null means no group filter, so this counts every row by reading them all.
        return this.getByGroup(null).size();
    }

    public long getCount(@Nullable final String group)
    {
        return this.getByGroup(group).size();
    }

    /** The favourites of the group, or all of them for null, the newest first. */
    @NonNull
    public Collection<LocalFavourite> getByGroup(@Nullable final String group)
    {
        // rowid DESC orders favourites added in the same millisecond, the later insert first. A
        // null group takes the unfiltered query, because "grp = ?" never matches NULL; so
        // favourites stored without a group appear only in the full list.
        return (group != null)
                ? query("SELECT uid, grp FROM " + LocalDatabase.FAVOURITES + " WHERE grp = ? ORDER BY added DESC, rowid DESC", group)
                : query("SELECT uid, grp FROM " + LocalDatabase.FAVOURITES + " ORDER BY added DESC, rowid DESC");
    }

    private static List<LocalFavourite> query(final String sql, final String... arguments)
    {
        final List<LocalFavourite> favourites = new ArrayList<>();
        final Cursor cursor = database().rawQuery(sql, arguments);
        try
        {
            while (cursor.moveToNext())
            {
                // Column 0 is uid and column 1 is grp, in the order of the SELECT lists used by
                // get and getByGroup.
                favourites.add(new LocalFavourite(cursor.getString(0), cursor.getString(1)));
            }
        }
        finally
        {
            cursor.close();
        }
        return favourites;
    }
}
