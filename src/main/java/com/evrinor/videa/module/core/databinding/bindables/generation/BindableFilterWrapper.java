/*
 * Combines several filters into one by applying each to the same list in array order, so later
 * filters see what earlier ones left. For example, a range placed before a field filter pages the
 * unfiltered list. The array is kept as passed and is parceled with writeParcelableArray, each
 * element restored through its own CREATOR.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.LinkedList;

public final class BindableFilterWrapper implements BindableFilter
{
    private final BindableFilter[] filters;

    public BindableFilterWrapper(@NonNull final BindableFilter... filters)
    {
        super();

        this.filters = filters;
    }

    @Override
    public final void apply(@NonNull final ComponentBase component, @NonNull final Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList)
    {
        // An empty array leaves the list unchanged.
        for(final BindableFilter filter : this.filters)
        {
            filter.apply(component, contextBindable, bindableList);
        }
    }

    private BindableFilterWrapper(@NonNull final Parcel source)
    {
        super();

        // Restored as a typed BindableFilter array so that apply iterates it the same way after
        // unparceling.
        this.filters = ParcelUtils.readParcelableArray(source, BindableFilter.class, BindableFilter[].class);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelableArray(this.filters, flags);
    }

    public static final Creator<BindableFilterWrapper> CREATOR = new Creator<BindableFilterWrapper>()
    {
        @Override
        public BindableFilterWrapper createFromParcel(final Parcel source)
        {
            return new BindableFilterWrapper(source);
        }

        @Override
        public BindableFilterWrapper[] newArray(final int size)
        {
            return new BindableFilterWrapper[size];
        }
    };
}
