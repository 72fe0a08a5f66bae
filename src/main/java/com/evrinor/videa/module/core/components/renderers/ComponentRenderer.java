/*
 * Builds a bindable component under a parent for one data item, so lists can render each item the
 * same way.
 */
package com.evrinor.videa.module.core.components.renderers;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;

/** Renders a component for an item of data. */
public interface ComponentRenderer
{
    /**
     * Must return a component, never null; a bad configuration surfaces as
     * InvalidConfigurationException.
     */
    @NonNull
    BindableComponent render(ComponentBase parent, Bindable bindable) throws InvalidConfigurationException;
}
