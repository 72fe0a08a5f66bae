/*
 * Maps the configuration type names of the core module to component classes, and builds a
 * component by reflection. The class is looked up by type and its public three-argument
 * constructor is called. Failures come back as configuration exceptions. A single shared instance
 * holds the map, which is filled once in the private constructor.
 */
package com.evrinor.videa.module.core.helpers;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.components.groups.GroupComponent;
import com.evrinor.videa.module.core.components.simple.Dropdown;
import com.evrinor.videa.module.core.components.simple.SimpleComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.delegation.ComponentDelegate;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The core module's components: the class of each configuration type. */
public final class ModuleHelper implements ComponentDelegate
{
    private static final ModuleHelper INSTANCE = new ModuleHelper();

    private final Map<String, Class<? extends BindableComponent>> types = new HashMap<>();

    private ModuleHelper()
    {
        // Text, Image and Button all map to SimpleComponent, so one class serves each of those
        // type names; for example, "Image" builds a SimpleComponent.
        this.types.put("Text", SimpleComponent.class);
        this.types.put("Image", SimpleComponent.class);
        this.types.put("Button", SimpleComponent.class);
        this.types.put("Group", GroupComponent.class);
        this.types.put("Dropdown", Dropdown.class);
    }

    @NonNull
    public static ModuleHelper getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Set<String> getComponentTypes()
    {
        // Returns the map's live key set rather than a copy of it.
        return this.types.keySet();
    }

    @Override
    public BindableComponent createComponent(final String type, final JsonObject json, final ComponentBase parent, final Bindable bindable) throws InvalidConfigurationException
    {
        // Lookup is by exact, case-sensitive name, so "text" or a null type finds no class and
        // ends in UnsupportedTypeException.
        final Class<? extends BindableComponent> componentClass = this.types.get(type);
        if (componentClass == null)
        {
            throw new UnsupportedTypeException("Unsupported component type: " + type, null);
        }
        try
        {
            // Every mapped class needs a public constructor taking exactly JsonObject,
            // ComponentBase and Bindable, because getConstructor only finds public constructors
            // with those exact parameter types.
            return componentClass.getConstructor(JsonObject.class, ComponentBase.class, Bindable.class).newInstance(json, parent, bindable);
        }
        catch (final InvocationTargetException e)
        {
            // The constructor itself threw. A configuration error it raised is rethrown as it is,
            // keeping its message; any other cause is wrapped.
            throw (e.getCause() instanceof InvalidConfigurationException) ? (InvalidConfigurationException) e.getCause() : new InvalidConfigurationException(e.getCause());
        }
        catch (final ReflectiveOperationException e)
        {
            // This catch must follow the InvocationTargetException one, because it is the
            // superclass. It covers a missing constructor, an abstract class and access errors.
            throw new InvalidConfigurationException(e);
        }
    }
}
