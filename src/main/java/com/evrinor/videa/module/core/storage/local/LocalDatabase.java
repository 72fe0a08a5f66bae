package com.evrinor.videa.module.core.storage.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.AppBootstrap;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: lists of UIDs by table and group (such as the UID store's), the
 * favourites, and the assets saved for offline use.
 */
public final class LocalDatabase
{
    private static final String NAME = "videa.db";
    private static final int VERSION = 1;
    static final String UIDS = "uids";
    public static final String FAVOURITES = "favourites";
    public static final String OFFLINE = "offline";

    private LocalDatabase()
    {
    }

    /** Opens the database and answers its queries; all values go in as parameters. */
    public static final class DatabaseManager extends SQLiteOpenHelper
    {
        private static DatabaseManager instance;

        private DatabaseManager(final Context context)
        {
            super(context, NAME, null, VERSION);
        }

        @NonNull
        public static synchronized DatabaseManager getInstance()
        {
            if (instance == null)
            {
                instance = new DatabaseManager(AppBootstrap.getInstance());
            }
            return instance;
        }

        @Override
        public void onCreate(final SQLiteDatabase db)
        {
            db.execSQL("CREATE TABLE " + UIDS + " (list TEXT NOT NULL, grp TEXT NOT NULL, uid TEXT NOT NULL, added INTEGER NOT NULL, PRIMARY KEY (list, grp, uid))");
            db.execSQL("CREATE TABLE " + FAVOURITES + " (uid TEXT PRIMARY KEY, grp TEXT, added INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE " + OFFLINE + " (uid TEXT PRIMARY KEY, grp TEXT, data BLOB NOT NULL, added INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
        {
        }

        /** The UIDs in the table's group, the newest first; a null group lists the whole table. */
        @NonNull
        public List<String> findUids(@NonNull final String table, @Nullable final String group)
        {
            final Cursor cursor = (group != null)
                    ? this.getReadableDatabase().rawQuery("SELECT uid FROM " + UIDS + " WHERE list = ? AND grp = ? ORDER BY added DESC, rowid DESC", new String[]{table, group})
                    : this.getReadableDatabase().rawQuery("SELECT uid FROM " + UIDS + " WHERE list = ? ORDER BY added DESC, rowid DESC", new String[]{table});
            final List<String> uids = new ArrayList<>();
            try
            {
                while (cursor.moveToNext())
                {
                    uids.add(cursor.getString(0));
                }
            }
            finally
            {
                cursor.close();
            }
            return uids;
        }

        /** Adds the UID to the table's group, or moves it to the front; true where it was added. */
        public boolean addUid(@NonNull final String table, @NonNull final String group, @NonNull final String uid)
        {
            final ContentValues values = new ContentValues();
            values.put("list", table);
            values.put("grp", group);
            values.put("uid", uid);
            values.put("added", System.currentTimeMillis());
            final boolean existed = this.removeUid(table, group, uid);
            this.getWritableDatabase().insert(UIDS, null, values);
            return !existed;
        }

        /** Removes the UID from the table's group; true where it was there. */
        public boolean removeUid(@NonNull final String table, @NonNull final String group, @NonNull final String uid)
        {
            return this.getWritableDatabase().delete(UIDS, "list = ? AND grp = ? AND uid = ?", new String[]{table, group, uid}) > 0;
        }

        /** Removes every UID and favourite. */
        public void clear()
        {
            this.getWritableDatabase().delete(UIDS, null, null);
            this.getWritableDatabase().delete(FAVOURITES, null, null);
        }
    }
}
