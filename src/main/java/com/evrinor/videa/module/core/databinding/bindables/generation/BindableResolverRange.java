/*
 * Pages a list of Bindables by keeping an inclusive index range, parsed from JSON as beginIndex
 * and endIndex and stored as a start plus a count. apply trims the head, then the tail, of the
 * LinkedList in place. For example, beginIndex 2 and endIndex 4 give a count of 3, so a 10-item
 * list keeps items 2, 3 and 4.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.LinkedList;

public final class BindableResolverRange implements BindableFilter
{
    /**
     * Zero-based index of the first item kept; never negative for ranges built from JSON.
     */
    private final int beginIndex;
    private final int count;

    public BindableResolverRange(@NonNull final JsonObject json)throws InvalidConfigurationException
    {
        super();

        try
        {
            this.beginIndex = JsonUtils.optInt(json, "beginIndex", 0);

            if(this.beginIndex < 0)
            {
                throw new InvalidConfigurationException("beginIndex must be greater than or equal to 0");
            }

            // The default endIndex with beginIndex 0 gives a count of Integer.MAX_VALUE, which
            // means no upper limit, without overflowing.
            final int endIndex = JsonUtils.optInt(json, "endIndex", Integer.MAX_VALUE - 1);

            // The range is inclusive: beginIndex 5 and endIndex 5 give a count of 1.
            this.count = (endIndex - this.beginIndex) + 1;

            // An endIndex below beginIndex gives a count of zero or less and is rejected, so a
            // JSON-built range has a count of at least 1.
            if(this.count <= 0)
            {
                throw new InvalidConfigurationException("endIndex must be greater than or equal to beginIndex");
            }
        }
        catch(final RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    public final int getBeginIndex()
    {
        return this.beginIndex;
    }

    public final int getCount()
    {
        return this.count;
    }

    @Override
    public final void apply(@NonNull final ComponentBase component, @NonNull final Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList)
    {
        // A start past the end leaves nothing: beginIndex 5 on a 3-item list clears it.
        if((this.beginIndex >= bindableList.size()) || (this.count == 0))
        {
            bindableList.clear();
        }
        else
        {
            // Drops beginIndex items from the head. This branch already ensures size is greater
            // than beginIndex, so the isEmpty check only guards the loop.
            for(int k = 0; (k < this.beginIndex) && !bindableList.isEmpty(); ++k)
            {
                bindableList.removeFirst();
            }

            // Then trims the tail until at most count items remain.
            while((bindableList.size() - this.count) > 0)
            {
                bindableList.removeLast();
            }
        }
    }

    private BindableResolverRange(@NonNull final Parcel source)
    {
        super();

        // Reads in the order writeToParcel writes: beginIndex, then count.
        this.beginIndex = source.readInt();
        this.count = source.readInt();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.beginIndex);
        dest.writeInt(this.count);
    }

    public static final Creator<BindableResolverRange> CREATOR = new Creator<BindableResolverRange>()
    {
        @Override
        public BindableResolverRange createFromParcel(final Parcel source)
        {
            return new BindableResolverRange(source);
        }

        @Override
        public BindableResolverRange[] newArray(final int size)
        {
            return new BindableResolverRange[size];
        }
    };
}
