package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;

import com.evrinor.commonutilities.async.CallableFutureTask;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Generates bindables from a collection: the first item, for a screen bound to a collection, or
 * all of them, for a playlist.
 */
public final class BindableGenerator implements Runnable
{
    private final BindableResolver resolver;
    @Nullable private final FutureTask<List<Bindable>> allTask;
    @Nullable private volatile FutureTask<Bindable> firstTask;

    public BindableGenerator(@NonNull final BindableResolver resolver)
    {
        this.resolver = resolver;
        this.allTask = null;
    }

    /** A generator whose {@link #run()} loads all the items and hands them to the callback. */
    public BindableGenerator(@NonNull final BindableResolver resolver, final Context context, final BindableComponent component, final Bindable contextBindable,
                             @Nullable final CallableFutureTask.FutureCallback<List<Bindable>> callback)
    {
        this.resolver = resolver;
        this.allTask = new CallableFutureTask<>(new Callable<List<Bindable>>()
        {
            @Override
            public List<Bindable> call() throws Exception
            {
                return BindableCollectionLoader.loadAll(resolver, context, component, contextBindable);
            }
        }, callback);
    }

    /** Loads all the items on a background thread. */
    @Override
    public void run()
    {
        if (this.allTask != null)
        {
            HandlerHelper.execute(this.allTask);
        }
    }

    /**
     * The task that finds the collection's first item and hands it, or the error, to the callbacks
     * on the main thread; it runs off the main thread.
     */
    @NonNull
    public Runnable generate(final Context context, final BindableComponent component, final Bindable contextBindable,
                             @NonNull final ValueCallback<Bindable> onGenerated, @NonNull final ValueCallback<Throwable> onError)
    {
        final FutureTask<Bindable> task = this.resolver.findFirstAsync(context, component, contextBindable, new CallableFutureTask.FutureCallback<Bindable>()
        {
            @Override
            public void onComplete(final java.util.concurrent.Future<Bindable> future)
            {
                if (future.isCancelled())
                {
                    return;
                }
                try
                {
                    final Bindable bindable = future.get();
                    HandlerHelper.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onGenerated.onReceiveValue(bindable);
                        }
                    });
                }
                catch (final InterruptedException | ExecutionException e)
                {
                    final Throwable error = (e.getCause() != null) ? e.getCause() : e;
                    HandlerHelper.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onError.onReceiveValue(error);
                        }
                    });
                }
            }
        });
        this.firstTask = task;
        return task;
    }

    /** Cancels the generation under way; its callbacks hear nothing. */
    public void cancel()
    {
        final FutureTask<Bindable> task = this.firstTask;
        if (task != null)
        {
            task.cancel(true);
        }
        if (this.allTask != null)
        {
            this.allTask.cancel(true);
        }
    }
}
