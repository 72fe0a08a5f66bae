package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrinor.commonutilities.async.CallableFutureTask.FutureCallback;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Results arrive as a chain of ResultPage objects. A caller runs the task from getNextPage to
 * fetch the following page and stops when that returns null. fetchPageAsync may return null here,
 * so callers must check for it. The returned FutureTasks are not started automatically; callers
 * run them or hand them to an executor. BaseBindableResolver throws if a fetch runs on the main
 * thread, so they must be run on a worker thread.
 */
public interface BindableResolver extends Parcelable
{
    /**
     * A page of resolved Bindables.
     */
    interface ResultPage
    {
        /**
         * Returns the {@link Bindable}s contained in this page.
         *
         * @return A list of {@link Bindable}s.
         */
        @NonNull
        List<Bindable> getBindables();

        /**
         * Returns a future task that will yield the next page of results, if there are more results.
         *
         * @return A future task. May be {@code null} if there are not more pages.
         */
        @Nullable
        FutureTask<ResultPage> getNextPage();
    }

    /**
     * Performs a fetch-like operation to retrieve a collection of Bindables, but then returns the
     * first result of that fetch rather than the entire collection.
     * @param context The context in which the task will be run.
     * @param component	The component used to resolve data binding expressions used in the request.
     * @param contextBindable The bindable to use to resolve data binding expressions used in the request.
     * @param callback The callback to invoke in the event of success or failure. May be null.
     * @return The future task that will find the first item in the collection.
     */
    @NonNull
    FutureTask<Bindable> findFirstAsync(@NonNull final Context context, @NonNull final BindableComponent component, @NonNull final Bindable contextBindable, @Nullable final FutureCallback<Bindable> callback);


    /**
     * Returns the keys required on Bindables being processed by this Resolver.
     * @return The array of keys being required.
     */
    @NonNull
    String[] getRequiredKeys();

    /**
     * Creates and returns a future task that will asynchronously fetch the result page for this
     * BindableResolver.
     * @param context The context in which the task will be run.
     * @param component	The component used to resolve data binding expressions used in the request.
     * @param contextBindable The bindable to use to resolve data binding expressions used in the request.
     * @param callback The callback to invoke in the event of success or failure. May be null.
     * @return A future task that will yield the results of the fetch.
     */
    @Nullable
    FutureTask<ResultPage> fetchPageAsync(@NonNull final Context context, @NonNull final BindableComponent component, @NonNull final Bindable contextBindable, @Nullable final FutureCallback<ResultPage> callback);

    /**
     * Returns whether the result of this BindableResolver is paged.
     * @return Whether the result of this resolver is paged.
     */
    boolean isPaged();
}
