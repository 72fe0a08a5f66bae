/*
 * Holds a single page of resolved items and, on each request, passes them through every chain link
 * in turn, each link receiving the previous link's output together with the component and the
 * context bindable.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.List;
import java.util.concurrent.FutureTask;

/** The one page of a collection: its items as each link of the chain filters them. */
public final class ResolvedBindables implements BindableResolver.ResultPage
{
    private final List<Bindable> bindables;
    private final BindableComponent component;
    private final Bindable contextBindable;
    private final List<ResolverChain> chain;

    public ResolvedBindables(@NonNull final List<Bindable> bindables, final BindableComponent component, final Bindable contextBindable,
                             @NonNull final List<ResolverChain> chain)
    {
        this.bindables = bindables;
        this.component = component;
        this.contextBindable = contextBindable;
        this.chain = chain;
    }

    @NonNull
    @Override
    public List<Bindable> getBindables()
    {
        // Recomputed on every call, with nothing cached; with an empty chain the stored list
        // itself is returned.
        List<Bindable> result = this.bindables;
        for (final ResolverChain link : this.chain)
        {
            result = link.applyFilters(result, this.component, this.contextBindable);
        }
        return result;
    }

    @Nullable
    @Override
    public FutureTask<BindableResolver.ResultPage> getNextPage()
    {
        // Null means there is no further page, so callers stop after this one.
        return null;
    }
}
