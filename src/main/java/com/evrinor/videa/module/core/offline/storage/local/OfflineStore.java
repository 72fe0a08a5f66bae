package com.evrinor.videa.module.core.offline.storage.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindingHub;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableSerializer;
import com.evrinor.videa.module.core.storage.local.LocalDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The assets saved for offline use, by UID and group, kept in the app's database; each change is
 * told to bindings of {@code app.local.offline}.
 */
public final class OfflineStore
{
    private static final String TAG = Logger.getTag(OfflineStore.class);
    private static final String KEY = "app.local.offline";
    private static final OfflineStore INSTANCE = new OfflineStore();

    private OfflineStore()
    {
    }

    @NonNull
    public static OfflineStore getInstance()
    {
        return INSTANCE;
    }

    private static SQLiteDatabase database()
    {
        return LocalDatabase.DatabaseManager.getInstance().getWritableDatabase();
    }

    /** Saves the asset under its UID in the group, replacing an earlier save. */
    public void save(@NonNull final String uid, @Nullable final String group, @NonNull final Bindable asset) throws IOException
    {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        BindableSerializer.write(asset, data);
        final ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("grp", group);
        values.put("data", data.toByteArray());
        values.put("added", System.currentTimeMillis());
        database().insertWithOnConflict(LocalDatabase.OFFLINE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        BindingHub.getInstance().notifyChanged(KEY);
    }

    /** Deletes the saved asset; false where there was none. */
    public boolean delete(@NonNull final String uid)
    {
        final boolean deleted = database().delete(LocalDatabase.OFFLINE, "uid = ?", new String[]{uid}) > 0;
        BindingHub.getInstance().notifyChanged(KEY);
        return deleted;
    }

    /** The assets saved in the group, or all of them for null, the newest first; null where there are none. */
    @Nullable
    public List<Bindable> getGroup(@Nullable final String group)
    {
        final Cursor cursor = (group != null)
                ? database().rawQuery("SELECT data FROM " + LocalDatabase.OFFLINE + " WHERE grp = ? ORDER BY added DESC, rowid DESC", new String[]{group})
                : database().rawQuery("SELECT data FROM " + LocalDatabase.OFFLINE + " ORDER BY added DESC, rowid DESC", null);
        final List<Bindable> assets = new ArrayList<>();
        try
        {
            while (cursor.moveToNext())
            {
                assets.add(BindableSerializer.read(new ByteArrayInputStream(cursor.getBlob(0))));
            }
        }
        catch (final IOException e)
        {
            Logger.error(TAG, "Failed to read an offline asset", e);
        }
        finally
        {
            cursor.close();
        }
        return assets.isEmpty() ? null : assets;
    }
}
