package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.List;

/** A link of a collection's chain: it filters the items that the collection resolved. */
public interface ResolverChain
{
    @NonNull
    List<Bindable> applyFilters(@NonNull List<Bindable> bindables, @NonNull BindableComponent component, @NonNull Bindable contextBindable);
}
