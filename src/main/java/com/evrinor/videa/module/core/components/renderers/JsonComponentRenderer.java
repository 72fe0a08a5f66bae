/*
 * Renders by sending one fixed JSON template to the delegation registry together with the parent
 * and the data item. Every call builds a new component from the same template, so a single
 * renderer can serve every item of a list.
 */
package com.evrinor.videa.module.core.components.renderers;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/** Renders the component that a configured template describes. */
public final class JsonComponentRenderer implements ComponentRenderer
{
    private final JsonObject template;

    public JsonComponentRenderer(@NonNull final JsonObject template)
    {
        this.template = template;
    }

    @NonNull
    @Override
    public BindableComponent render(final ComponentBase parent, final Bindable bindable) throws InvalidConfigurationException
    {
        return DelegationRegistry.getInstance().createComponent(this.template, parent, bindable);
    }
}
