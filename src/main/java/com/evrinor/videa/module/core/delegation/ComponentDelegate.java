package com.evrinor.videa.module.core.delegation;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Set;

/** Creates the components of the configuration types it names. */
public interface ComponentDelegate
{
    /** The component types this delegate creates. */
    Set<String> getComponentTypes();

    /** Creates the component that the given configuration of the given type describes. */
    BindableComponent createComponent(String type, JsonObject json, ComponentBase parent, Bindable bindable) throws InvalidConfigurationException;
}
