package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericJsonAsset;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A BindableResolver that serves up a pre-fetched list of {@link Bindable} instances contained in a {@link JsonObject}
 * that we receive at construction. The assets are read from the "data" array of that json.
 *
 */
public final class StaticCollectionBindableResolver extends BaseBindableResolver
{
    /**
     * Rebuilds an instance from the parcel layout written by writeToParcel.
     */
    public static final Parcelable.Creator<StaticCollectionBindableResolver> CREATOR = new Parcelable.Creator<StaticCollectionBindableResolver>()
    {
        @Override
        public StaticCollectionBindableResolver createFromParcel(Parcel source)
        {
            return new StaticCollectionBindableResolver(source);
        }

        @Override
        public StaticCollectionBindableResolver[] newArray(int size)
        {
            return new StaticCollectionBindableResolver[size];
        }
    };

    /**
     * Unmodifiable view handed to every result page, so the parsed assets cannot be altered by any
     * page.
     */
    private final List<Bindable> bindableList;
    /**
     * Same contents and order as bindableList; kept as an array because writeParcelableArray needs
     * one.
     */
    private final Bindable[] bindables;

    public StaticCollectionBindableResolver(JsonObject json, BindableFilter chainFilter, BindableFilter bindableFilter) throws InvalidConfigurationException
    {
        super(chainFilter, bindableFilter, BindableJsonUtils.getExpressions(json));

        // Any malformed "data" content fails construction as a whole; no partial list is ever
        // kept.
        this.bindableList = Collections.unmodifiableList(parseAssets(json));
        this.bindables = this.bindableList.toArray(new Bindable[this.bindableList.size()]);
    }

    /**
     * Produces the result page for this resolver from the bindables parsed at construction.
     *
     * @param context    the context performing the request
     * @param component  the component this resolution is made for
     * @param bindable   the bindable this resolution is made for
     * @param chains     the resolver chains handed to the result page
     * @return A new non-null result page instance representing the results of this resolution
     */
    @Override
    protected final ResultPage fetchPage(Context context, BindableComponent component, Bindable bindable, List<ResolverChain> chains)
    {
        return new ResolvedBindables(this.bindableList, component, bindable, chains);
    }

    /**
     * Gets whether or not this resolver is paged (can potentially provide more data)
     *
     * @return whether or not this resolver is paged
     */
    @Override
    public final boolean isPaged()
    {
        // All results are parsed up front, so there is never a further page to request.
        return false;
    }

    /**
     * Helper method used to parse raw assets from a json object
     * @param parent {@link JsonObject} object from which to derive our Bindables
     * @return The list of Bindable objects. Note we return a list of bindables, rather than
     * setting object field values.
     * @throws InvalidConfigurationException if the "data" array is missing or malformed
     */
    private static List<Bindable> parseAssets(final JsonObject parent) throws InvalidConfigurationException
    {
        try
        {
            // If "data" is absent this is null and the size call below throws; if it is not an
            // array, the cast fails. Both end in the catch.
            JsonArray arr = parent.getAsJsonArray("data");
            List<Bindable> resolved = new ArrayList<Bindable>(arr.size());

            for(JsonElement el : arr)
            {
                // Every element must be a JSON object; a single element of any other kind makes
                // this throw and rejects the whole configuration.
                resolved.add(new GenericJsonAsset(el.getAsJsonObject()));
            }

            return resolved;
        }
        catch(RuntimeException e)
        {
            // Gson reports bad shapes as unchecked exceptions; they are wrapped so callers see one
            // configuration error type.
            throw new InvalidConfigurationException(e);
        }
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

        // Only the array is written after the superclass state; the list is rebuilt from it when
        // reading.
        dest.writeParcelableArray(this.bindables, flags);
    }

    private StaticCollectionBindableResolver(Parcel source)
    {
        super(source);

        // Must be read right after the superclass state, matching the order in writeToParcel.
        this.bindables = ParcelUtils.readParcelableArray(source, Bindable.class, Bindable[].class);

        // An empty parcel array still yields a non-null, unmodifiable list.
        if(this.bindables.length == 0)
        {
            this.bindableList = Collections.unmodifiableList(Collections.<Bindable>emptyList());
        }
        else
        {
            List<Bindable> bindableList = new ArrayList<Bindable>(this.bindables.length);
            Collections.addAll(bindableList, this.bindables);
            this.bindableList = Collections.unmodifiableList(bindableList);
        }
    }
}
