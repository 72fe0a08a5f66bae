package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A {@link UIDBindableResolver} implementation which pulls its bindable identifier list from a configured watch
 * history provider.
 *
 */
public final class WatchHistoryUIDBindableResolver extends UIDBindableResolver
{
    /**
     * Rebuilds an instance from the parcel layout written by writeToParcel.
     */
    public static final Parcelable.Creator<WatchHistoryUIDBindableResolver> CREATOR = new Parcelable.Creator<WatchHistoryUIDBindableResolver>()
    {
        @Override
        public WatchHistoryUIDBindableResolver createFromParcel(Parcel source)
        {
            return new WatchHistoryUIDBindableResolver(source);
        }

        @Override
        public WatchHistoryUIDBindableResolver[] newArray(int size)
        {
            return new WatchHistoryUIDBindableResolver[size];
        }
    };

    private final WatchHistoryProvider watchHistoryProvider;
    private final String group;

    /**
     * Constructs an instance of this resolver using its {@link JsonObject} definition.
     *
     * @param json         the {@link JsonObject} which defines the data for this resolver
     * @param chainFilter  the {@link BindableFilter} to apply to every {@link ResolverChain} for
     *                     which this resolver belongs
     * @param bindableFilter
     *                     the {@link BindableFilter} to apply to the resolved {@link Bindable}
     *                     instances in this resolver
     * @throws InvalidConfigurationException
     *         if there happened to be any missing/invalid configuration in the constructed json
     */
    public WatchHistoryUIDBindableResolver(final JsonObject json,
                                           final BindableFilter chainFilter,
                                           final BindableFilter bindableFilter) throws InvalidConfigurationException
    {
        super(json, chainFilter, bindableFilter);

        // The provider comes from global configuration, not from the json; construction fails when
        // none is configured.
        final WatchHistoryProvider wh = ConfigManager.getInstance().getWatchHistoryProvider();

        if(wh == null)
        {
            throw new InvalidConfigurationException("Missing a configured watch history provider");
        }

        this.watchHistoryProvider = wh;
        this.group = JsonUtils.getString(json, "group");
    }

    @Override
    public final String[] getRequiredKeys()
    {
        // Declares the watch history setting as required, in addition to the inherited keys.
        return ArrayUtils.concat(super.getRequiredKeys(),
                new String[]{"app.watchHistory"});
    }

    @Override
    protected final List<String> getUids(DataBinder binder)
    {
        // The group is optional; when set, it is evaluated against the binder first, and otherwise
        // null is passed.
        return this.watchHistoryProvider.listEntryIds((this.group != null) ? binder.evaluate(this.group) : null, true);
    }

    @Override
    protected final boolean preservesOrder()
    {
        // Results are reordered to follow the order of the ids returned by the watch history
        // provider.
        return true;
    }


    // PARCELABLE BELOW

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The group is written last, after all superclass state, matching the read order in the
        // parcel constructor.
        dest.writeString(this.group);
    }

    private WatchHistoryUIDBindableResolver(Parcel source)
    {
        super(source);

        this.group = source.readString();

        // The provider is not parceled; it is looked up again when unparceling. A Creator cannot
        // throw checked exceptions, so an unchecked one is used.
        final WatchHistoryProvider wh = ConfigManager.getInstance().getWatchHistoryProvider();

        if(wh == null)
        {
            throw new RuntimeException("Missing a configured watch history provider");
        }

        this.watchHistoryProvider = wh;
    }
}
