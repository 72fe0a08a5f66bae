/*
 * Implements favourites on top of the shared FavouriteStore instance, keyed by each asset's name
 * as its UID, with an optional group. The editor from getFavouriteEditor turns an asset into a
 * LocalFavourite, rejects UIDs already present, and writes to or removes from the store. When
 * asked, it also fires the base class's add, remove or reset notifications. Counts and group
 * lookups read straight from the store, and the nested resolver turns a group's favourites into a
 * UID list for data binding. initialize does nothing and reports success.
 */
package com.evrinor.videa.module.core.identity.favourites;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.components.favourites.FavouritesFeature;
import com.evrinor.videa.module.core.components.favourites.storage.FavouriteStore;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilter;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.UIDBindableResolver;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class LocalFavouritesProvider extends FavouritesProvider implements FavouritesFeature
{
    /**
     * Taken once at construction; every editor, count and group call goes through this instance.
     */
    private final FavouriteStore favouritesStore = FavouriteStore.getInstance();

    public LocalFavouritesProvider(JsonObject config)
    {
        super(config);
    }

    @Override
    public final boolean isEnabled()
    {
        // Enablement comes entirely from the store.
        return FavouriteStore.getInstance().isEnabled();
    }

    @Override
    public final BindableResolver createBindableResolver(@NonNull JsonObject resolverConfig, @Nullable BindableFilter globalFilter, @Nullable BindableFilter elementFilter) throws InvalidConfigurationException
    {
        return new LocalFavouritesBindableResolver(this, resolverConfig, globalFilter, elementFilter);
    }

    @Override
    protected final boolean initialize(Application application)
    {
        // Nothing to set up, so load always marks this provider initialized.
        return true;
    }

    @Override
    public final FavouriteEditor<LocalFavourite> getFavouriteEditor()
    {
        // A new anonymous editor is built on each call; it holds no state of its own and works
        // only through the store and the outer notify methods, so editors from different calls see
        // the same data.
        return new FavouriteEditor<LocalFavourite>()
        {
            @Nullable
            @Override
            public LocalFavourite addFavourite(@NonNull CMSAsset asset, @Nullable String group, boolean notify)
            {
                return addLocalFavourite(asset, group, notify);
            }

            @Override
            public boolean removeFavourite(@NonNull CMSAsset asset, @Nullable String group, boolean notify)
            {
                // Builds a temporary LocalFavourite only to get the UID; removal is by UID alone,
                // so the group argument does not narrow it. An empty asset name throws
                // IllegalArgumentException here, whereas isFavourite logs and returns false.
                return removeStoredFavourite(createFavourite(asset, group), notify);
            }

            @Override
            public final boolean isFavourite(@NonNull CMSAsset asset)
            {
                // The asset name serves as the favourite UID.
                String uid = asset.getAssetName();

                if (TextUtils.isEmpty(uid))
                {
                    Logger.error(logTag, "Failed to check favourite; uid is empty");

                    return false;
                }
                else
                {
                    return containsUid(uid);
                }
            }

            private LocalFavourite addLocalFavourite(@NonNull CMSAsset asset, @Nullable String group, boolean notify)
            {
                // Throws IllegalArgumentException for an empty asset name before any store access.
                LocalFavourite favourite = createFavourite(asset, group);

                // Null means the UID was already present or the store refused the add.
                return storeFavourite(favourite, notify) ? favourite : null;
            }

            @CheckResult
            private LocalFavourite createFavourite(@NonNull CMSAsset asset, @Nullable String group)
            {
                return new LocalFavourite(asset, group);
            }

            private boolean storeFavourite(@NonNull LocalFavourite favourite, boolean notify)
            {
                // The duplicate check uses the UID only: an asset stored under group "a" is
                // rejected when added under group "b", logged, and reported as false without any
                // notification.
                if (containsUid(favourite.getUid()))
                {
                    Logger.error(logTag, "The provided favourite already exists in this provider: " + favourite);

                    return false;
                }

                // A notification follows only a successful store add, and only when notify is
                // true.
                if (favouritesStore.add(favourite))
                {
                    if (notify)
                    {
                        notifyFavouriteAdded(favourite);
                    }

                    return true;
                }

                return false;
            }

            private boolean removeStoredFavourite(@NonNull LocalFavourite favourite, boolean notify)
            {
                String uid = favourite.getUid();
                // Fetched before removal because it can no longer be looked up afterwards; this
                // stored copy, with its real group, is what listeners receive.
                LocalFavourite storedFavourite = favouritesStore.get(uid);

                if (favouritesStore.remove(uid))
                {
                    if (notify)
                    {
                        // If the store reported a removal but get had returned nothing, listeners
                        // receive a reset instead of a per-item event.
                        if (storedFavourite != null)
                        {
                            notifyFavouriteRemoved(storedFavourite);
                        }
                        else
                        {
                            notifyFavouritesReset();
                        }
                    }

                    return true;
                }
                else
                {
                    //Failed to remove
                    return false;
                }
            }

            private boolean containsUid(String uid)
            {
                return favouritesStore.contains(uid);
            }
        };
    }

    @Override
    public final long getFavouriteCount()
    {
        // Negative store counts clamp to zero, so -1 becomes 0.
        return Math.max(0L, this.favouritesStore.getTotalCount());
    }

    @Override
    public final long getCountForGroup(String group)
    {
        // Same zero clamp, applied to one group's count.
        return Math.max(0L, this.favouritesStore.getCount(group));
    }

    public final Collection<LocalFavourite> getFavouritesByGroup(@Nullable String group)
    {
        // Null is accepted here and is what the resolver passes when no group is configured; the
        // store decides what null selects.
        return this.favouritesStore.getByGroup(group);
    }

    /**
     * A favourite is a non-empty UID plus an optional group, and both public constructors reject
     * an empty UID with IllegalArgumentException. The parcel constructor skips that check and
     * reads uid then group, in the order writeToParcel writes them.
     */
    public static final class LocalFavourite implements Favourite
    {
        private final String uid;
        private final String group;

        public LocalFavourite(@NonNull String uid, @Nullable String group)
        {
            if (TextUtils.isEmpty(uid))
            {
                throw new IllegalArgumentException("UID is empty");
            }
            else
            {
                this.uid = uid;
                this.group = group;
            }
        }

        public LocalFavourite(@NonNull CMSAsset asset, @Nullable String group)
        {
            // The UID comes from the asset name, the same key the editor uses for lookups.
            String uid = asset.getAssetName();

            if (TextUtils.isEmpty(uid))
            {
                throw new IllegalArgumentException("UID is empty");
            }
            else
            {
                this.uid = uid;
                this.group = group;
            }
        }

        public final String getUid()
        {
            return this.uid;
        }

        public final String getGroup()
        {
            return this.group;
        }

        @Override
        public String toString()
        {
            return "UID=" + this.uid + ", Group=" + this.group;
        }

        public static final Parcelable.Creator<LocalFavourite> CREATOR = new Parcelable.Creator<LocalFavourite>()
        {
            @Override
            public LocalFavourite createFromParcel(Parcel source)
            {
                return new LocalFavourite(source);
            }

            @Override
            public LocalFavourite[] newArray(int size)
            {
                return new LocalFavourite[size];
            }
        };

        private LocalFavourite(@NonNull Parcel in)
        {
            this.uid = in.readString();
            this.group = in.readString();
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.uid);
            dest.writeString(this.group);
        }
    }

    /**
     * Supplies the UIDs of favourites in a configured group to UIDBindableResolver. Its group
     * setting is the string under "group" in the resolver config, and it is evaluated against the
     * DataBinder on each call to getUids.
     */
    private static final class LocalFavouritesBindableResolver extends UIDBindableResolver
    {
        private final LocalFavouritesProvider favouritesProvider;
        private final String group;

        private LocalFavouritesBindableResolver(LocalFavouritesProvider provider, @NonNull JsonObject json, @Nullable BindableFilter globalFilter, @Nullable BindableFilter elementFilter) throws InvalidConfigurationException
        {
            super(json, globalFilter, elementFilter);

            this.favouritesProvider = provider;
            this.group = JsonUtils.getString(json, "group");
        }

        @Nullable
        @Override
        protected final List<String> getUids(@NonNull DataBinder dataBinder)
        {
            // An empty or missing group gives null, so the lookup goes to
            // getFavouritesByGroup(null); otherwise the configured string is first evaluated
            // through the DataBinder, and the result is used as the group.
            String evaluatedGroupID = TextUtils.isEmpty(this.group) ? null : dataBinder.evaluate(this.group);
            Collection<LocalFavourite> favouritesFilteredByGroup = this.favouritesProvider.getFavouritesByGroup(evaluatedGroupID);

            // Copies the UIDs in the collection's iteration order.
            List<String> uids = new LinkedList<String>();
            for (LocalFavourite favourite : favouritesFilteredByGroup)
            {
                uids.add(favourite.getUid());
            }

            return uids;
        }

        @Override
        protected final boolean preservesOrder()
        {
            // Declares that the returned UID order is not meaningful.
            return false;
        }

        public static final Creator<LocalFavouritesBindableResolver> CREATOR = new Creator<LocalFavouritesBindableResolver>()
        {
            @Override
            public LocalFavouritesBindableResolver createFromParcel(Parcel source)
            {
                return new LocalFavouritesBindableResolver(source);
            }

            @Override
            public LocalFavouritesBindableResolver[] newArray(int size)
            {
                return new LocalFavouritesBindableResolver[size];
            }
        };

        @Override
        public final String[] getRequiredKeys()
        {
            // Adds "app.favorites" to whatever keys the base resolver already requires.
            return ArrayUtils.concat(super.getRequiredKeys(),
                                     new String[]{"app.favorites"});
        }

        /**
         * Restores base state first, then group, mirroring writeToParcel. The provider is not in
         * the parcel, so it is taken from ConfigManager's current favourites provider; if that is
         * not a LocalFavouritesProvider, restoring fails with a RuntimeException.
         */
        private LocalFavouritesBindableResolver(Parcel in)
        {
            super(in);

            this.group = in.readString();

            FavouritesProvider provider = ConfigManager.getInstance().getFavouritesProvider();

            if (provider instanceof LocalFavouritesProvider)
            {
                this.favouritesProvider = (LocalFavouritesProvider) provider;
            }
            else
            {
                throw new RuntimeException("Cannot create a LocalFavouritesBindableResolver without a LocalFavouritesProvider defined");
            }
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);

            // Only group is appended; the provider reference is looked up again on read.
            dest.writeString(this.group);
        }
    }
}
