package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** Loads every item of a configured collection, page after page. */
public final class BindableCollectionLoader
{
    private final BindableResolver resolver;

    /** @param delegate the collection, as the delegation registry created it */
    public BindableCollectionLoader(@NonNull final Object delegate)
    {
        if (!(delegate instanceof BindableResolver))
        {
            throw new IllegalArgumentException("Not a collection: " + delegate);
        }
        this.resolver = (BindableResolver) delegate;
    }

    /** The binding texts whose change changes the collection. */
    @Nullable
    public String[] getExpressions()
    {
        return this.resolver.getRequiredKeys();
    }

    /**
     * The task that loads the items and hands them, or its error, to the callbacks on the thread
     * that runs it, which must not be the main thread.
     */
    @NonNull
    public FutureTask<List<Bindable>> load(@NonNull final Context context, final BindableComponent component, final Bindable contextBindable,
                                           @Nullable final ValueCallback<List<Bindable>> onLoaded, @Nullable final ValueCallback<Throwable> onError)
    {
        return new FutureTask<>(new Callable<List<Bindable>>()
        {
            @Override
            public List<Bindable> call() throws Exception
            {
                try
                {
                    final List<Bindable> items = loadAll(BindableCollectionLoader.this.resolver, context, component, contextBindable);
                    if (onLoaded != null)
                    {
                        onLoaded.onReceiveValue(items);
                    }
                    return items;
                }
                catch (final Exception e)
                {
                    if (onError != null)
                    {
                        onError.onReceiveValue((e instanceof ExecutionException && e.getCause() != null) ? e.getCause() : e);
                    }
                    throw e;
                }
            }
        });
    }

    /** Fetches every page of the collection on this thread. */
    @NonNull
    static List<Bindable> loadAll(final BindableResolver resolver, final Context context, final BindableComponent component, final Bindable contextBindable)
        throws InterruptedException, ExecutionException
    {
        final List<Bindable> items = new ArrayList<>();
        FutureTask<BindableResolver.ResultPage> page = resolver.fetchPageAsync(context, component, contextBindable, null);
        while (page != null)
        {
            page.run();
            final BindableResolver.ResultPage result = page.get();
            if (result == null)
            {
                break;
            }
            items.addAll(result.getBindables());
            page = result.getNextPage();
        }
        return items;
    }
}
