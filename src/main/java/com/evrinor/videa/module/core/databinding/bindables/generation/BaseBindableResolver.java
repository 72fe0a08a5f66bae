package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.CallableFutureTask;
import com.evrinor.commonutilities.async.CallableFutureTask.FutureCallback;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * <p>Superclass implementation for re-usable BindableResolvers.</p>
 * <p>This base class stores reference to any parsed filters and ranges, applies them on request
 * and delegates the fetch through an abstract method to derived classes.</p>
 */
public abstract class BaseBindableResolver implements BindableResolver, ResolverChain
{
    protected final String tag = Logger.getTag(this);
    /**
     * Filters run in list order. When both filters are given, the range goes at the front or the
     * back depending on rangeFilterFirst.
     */
    private final LinkedList<BindableFilter> filters = new LinkedList<BindableFilter>();
    private final String[] requiredKeys;
    private final List<ResolverChain> selfList;

    /**
     * Creates a new BaseBindableResolver with the specified filter and range.
     *
     * @param fieldFilter The (optional) filter that should be applied to the list to narrow the
     *                    Bindables; if this is null, no filtering is applied.
     * @param rangeFilter The (optional) range-based filter that should be applied to the list to
     *                    apply paging limits.
     * @param rangeFilterFirst Whether the range filter is applied before the field filter.
     * @param requiredKeys The keys returned by {@link #getRequiredKeys()}.
     */
    protected BaseBindableResolver(@Nullable final BindableFilter fieldFilter, @Nullable final BindableFilter rangeFilter, final boolean rangeFilterFirst, @NonNull final String[] requiredKeys)
    {
        super();

        if(fieldFilter != null)
        {
            this.filters.add(fieldFilter);
        }

        if(rangeFilter != null)
        {
            // If the range runs first, paging applies to the unfiltered list, so a page can shrink
            // further after field filtering. For example, range 0..9 followed by a field filter
            // can leave fewer than 10 items.
            if(rangeFilterFirst)
            {
                this.filters.addFirst(rangeFilter);
            }
            else
            {
                this.filters.add(rangeFilter);
            }
        }

        this.requiredKeys = requiredKeys;
        // Built once and passed as the chain to fetchPage from fetchPageAsync. A singleton list
        // cannot be modified, so fetchPage must not add to the chain it receives.
        this.selfList = Collections.singletonList(this);
    }

    /**
     * This form puts the range filter after the field filter.
     */
    protected BaseBindableResolver(@Nullable final BindableFilter fieldFilter, @Nullable final BindableFilter rangeFilter, @NonNull final String[] requiredKeys)
    {
        this(fieldFilter, rangeFilter, false, requiredKeys);
    }

    /**
     * Applies the filters and ranges contained by this provider to the
     * provided list.
     *
     * @param bindableList The list of Bindables to filter.
     * @return The filtered list; this is the provided list itself if it is empty, if there are no
     *         filters or if it is already a {@link LinkedList}.
     */
    @NonNull
    @Override
    public final List<Bindable> applyFilters(@NonNull final List<Bindable> bindableList, @NonNull final BindableComponent component, @NonNull final Bindable contextBindable)
    {
        // Returns the same instance, unfiltered, when there is nothing to do.
        if(bindableList.isEmpty() || this.filters.isEmpty())
        {
            return bindableList;
        }

        final LinkedList<Bindable> newList;

        // A LinkedList argument is filtered in place, so the caller's list is changed. Other list
        // types are copied first. Filters need a LinkedList because they remove through iterators
        // and removeFirst/removeLast.
        if(bindableList instanceof LinkedList<?>)
        {
            newList = (LinkedList)bindableList;
        }
        else
        {
            newList = new LinkedList<Bindable>(bindableList);
        }

        for(final BindableFilter bf : this.filters)
        {
            bf.apply(component, contextBindable, newList);
        }
        return newList;
    }

    @NonNull
    @Override
    public String[] getRequiredKeys()
    {
        return this.requiredKeys;
    }

    @NonNull
    @Override
    public FutureTask<Bindable> findFirstAsync(@NonNull final Context context, @NonNull final BindableComponent component, @NonNull final Bindable contextBindable, @Nullable final FutureCallback<Bindable> callback)
    {
        return new CallableFutureTask<Bindable>(new Callable<Bindable>()
        {
            @Nullable
            @Override
            public Bindable call()throws InterruptedException, ExecutionException
            {
                // The page counter is used only for logging.
                int page = 0;
                // Passes a null callback so only the outer task's callback is notified.
                FutureTask<ResultPage> pageFuture = fetchPageAsync(context, component, contextBindable, null);
                while(pageFuture != null)
                {
                    // Runs the page task on this worker thread. fetchPageAsync refuses to run on
                    // the main thread, so the outer task must also be run off the main thread.
                    pageFuture.run();

                    final ResultPage resultPage = pageFuture.get();
                    final List<Bindable> results = (resultPage != null) ? resultPage.getBindables() : null;

                    // Stops at the first page that has any item. If every page is empty or a page
                    // is null, the result is null.
                    if((results != null) && (results.size() > 0))
                    {
                        return results.get(0);
                    }

                    pageFuture = (resultPage != null) ? resultPage.getNextPage() : null;

                    if(pageFuture != null)
                    {
                        Logger.debug(BaseBindableResolver.this.tag, "Did not find an asset on fetched page (" + page + "); checking next page...");
                        ++page;
                    }
                }

                return null;
            }
        }, callback);
    }

    @NonNull
    @Override
    public final FutureTask<ResultPage> fetchPageAsync(@NonNull final Context context, @NonNull final BindableComponent component, @NonNull final Bindable contextBindable, @Nullable final FutureCallback<ResultPage> callback)
    {
        return new CallableFutureTask<ResultPage>(new Callable<ResultPage>()
        {
            @Nullable
            @SuppressLint("WrongThread")
            @Override
            public ResultPage call()throws InterruptedException, ExecutionException
            {
                // The check happens when the task runs, not when it is created. It is wrapped in
                // ExecutionException so it reaches get() and the callback.
                if(HandlerHelper.isOnMainThread())
                {
                    throw new ExecutionException(new IllegalThreadStateException("Cannot process resulting list on the UIThread"));
                }

                return fetchPage(context, component, contextBindable, selfList);
            }
        }, callback);
    }

    /**
     * Synchronously performs the fetch for this provider. Must not be called on the UI thread.
     *
     * @param context The {@link Context} in which the operation is being performed.
     * @param component The component used to resolve data binding expressions used in the request.
     * @param contextBindable The bindable to use to resolve data binding expressions used in the request.
     * @param chain The chain of resolvers taking part in the fetch; when invoked from
     *              {@link #fetchPageAsync} it contains only this resolver.
     * @return The ResultPage that represents the page of Bindables fetched by this resolver.
     */
    @Nullable
    protected abstract ResultPage fetchPage(@NonNull final Context context, @NonNull final BindableComponent component, @NonNull final Bindable contextBindable, @NonNull final List<ResolverChain> chain)throws InterruptedException;

    /**
     * Returns null when the JSON has no "filter" object, meaning no field filtering.
     */
    @Nullable
    public static BindableFilter parseFilter(@NonNull final JsonObject json)throws InvalidConfigurationException
    {
        final JsonObject filterJson = JsonUtils.getJsonObject(json, "filter");

        if(filterJson != null)
        {
            return new BindableFilterImpl(filterJson);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns null when the JSON has no "range" object, meaning no paging limits.
     */
    @Nullable
    public static BindableResolverRange parseRange(@NonNull final JsonObject json)throws InvalidConfigurationException
    {
        final JsonObject rangeJson = JsonUtils.getJsonObject(json, "range");

        if(rangeJson != null)
        {
            return new BindableResolverRange(rangeJson);
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads in the same order writeToParcel writes: filters, then required keys. Subclasses read
     * their own fields after this.
     */
    protected BaseBindableResolver(@NonNull final Parcel source)
    {
        super();

        // readList keeps the stored order, so the range/field filter order chosen at construction
        // survives parcelling.
        source.readList(this.filters, BindableFilter.class.getClassLoader());
        this.requiredKeys = source.createStringArray();
        this.selfList = Collections.singletonList(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(this.filters);
        dest.writeStringArray(this.requiredKeys);
    }
}
