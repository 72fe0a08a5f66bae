/*
 * Subclasses only find the holder through resolveBindable; resolve does the rest, returning the
 * bindable itself when no path is left and otherwise evaluating the path inside it.
 */
package com.evrinor.videa.module.core.components.attributes;

import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;

/** An attribute whose value is a bindable: the rest of the binding path is read in it. */
public abstract class BindableAttributeResolver implements BindableComponent.AttributeResolver
{
    @Nullable
    @Override
    public Object resolve(final BindableComponent component, @Nullable final String expressionPath)
    {
        // A null holder and a holder without a bindable both resolve to null, whatever the path.
        final BindableHolder holder = this.resolveBindable(component);
        final Bindable bindable = (holder != null) ? holder.getBindable() : null;
        if (bindable == null || expressionPath == null || expressionPath.isEmpty())
        {
            return bindable;
        }
        // A leading "model." is dropped once, so "model.title" and "title" evaluate the same
        // field; any other path is passed as it stands.
        return bindable.evaluate(expressionPath.startsWith("model.") ? expressionPath.substring("model.".length()) : expressionPath);
    }

    @Nullable
    protected abstract BindableHolder resolveBindable(BindableComponent component);
}
