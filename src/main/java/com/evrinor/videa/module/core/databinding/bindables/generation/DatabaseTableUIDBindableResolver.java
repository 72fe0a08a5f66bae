/*
 * Resolves Bindables from UIDs held in a local database table, adding a table name and an optional
 * group to the UID-based resolver. Both come from the JSON "path" split on dots, with an explicit
 * "group" key overriding the second segment. Each is evaluated as a binding expression when the
 * UIDs are looked up. It requires the "app.local.uid" key in addition to the base keys and reports
 * that lookup order is not preserved.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.storage.local.LocalDatabase.DatabaseManager;
import com.google.gson.JsonObject;

import java.util.List;

public final class DatabaseTableUIDBindableResolver extends UIDBindableResolver
{
    private final String table;
    private final String group;

    public DatabaseTableUIDBindableResolver(@NonNull final JsonObject json, @Nullable final BindableFilter fieldFilter, @Nullable final BindableFilter rangeFilter)throws InvalidConfigurationException
    {
        super(json, fieldFilter, rangeFilter);

        try
        {
            final String path = json.get("path").getAsString();
            // Splits on a literal dot, so "favorites.movies" gives table "favorites" and default
            // group "movies". A path without a dot leaves group null unless "group" is given, and
            // segments after the second are ignored.
            final String[] components = path.split("\\.");
            this.table = components[0];
            this.group = JsonUtils.optString(json, "group", ((components.length > 1) ? components[1] : null));
        }
        catch(final RuntimeException e)
        {
            // A missing or non-string path fails with a runtime exception, which is reported as a
            // configuration error.
            throw new InvalidConfigurationException(e);
        }
    }

    @NonNull
    @Override
    public final String[] getRequiredKeys()
    {
        // Appended to the inherited keys rather than replacing them.
        return ArrayUtils.concat(super.getRequiredKeys(), new String[]{"app.local.uid"});
    }

    @NonNull
    @Override
    protected final List<String> getUids(@NonNull final DataBinder binder)
    {
        // A null group is passed as null rather than evaluated.
        return DatabaseManager.getInstance().findUids(binder.evaluate(this.table), ((this.group != null) ? binder.evaluate(this.group) : null));
    }

    @Override
    protected final boolean preservesOrder()
    {
        return false;
    }

    private DatabaseTableUIDBindableResolver(@NonNull final Parcel source)
    {
        super(source);

        // Read after the superclass fields, in the same order writeToParcel writes them.
        this.table = source.readString();
        this.group = source.readString();
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(this.table);
        dest.writeString(this.group);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public static final Creator<DatabaseTableUIDBindableResolver> CREATOR = new Creator<DatabaseTableUIDBindableResolver>()
    {
        @Override
        public DatabaseTableUIDBindableResolver createFromParcel(final Parcel source)
        {
            return new DatabaseTableUIDBindableResolver(source);
        }

        @Override
        public DatabaseTableUIDBindableResolver[] newArray(final int size)
        {
            return new DatabaseTableUIDBindableResolver[size];
        }
    };
}
