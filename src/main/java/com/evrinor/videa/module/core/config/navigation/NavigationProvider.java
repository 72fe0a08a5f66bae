package com.evrinor.videa.module.core.config.navigation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation of a UI configuration, its {@code "navigation"}: the toolbar's {@code "logo"}
 * binding text and {@code "toolbarColor"}; subclasses add their kind's parts.
 */
public class NavigationProvider
{
    private static final String TAG = Logger.getTag(NavigationProvider.class);

    protected final JsonObject json;

    public NavigationProvider(@NonNull final JsonObject json)
    {
        this.json = json;
    }

    /** The binding text of the logo's URL, or null. */
    @Nullable
    public String getLogo()
    {
        return JsonUtils.getString(this.json, "logo");
    }

    /** The toolbar's background, or null for the screens' own. */
    @Nullable
    public Drawable getToolbarBackground()
    {
        final String color = JsonUtils.getString(this.json, "toolbarColor");
        return (color != null) ? new ColorDrawable(Color.parseColor(color)) : null;
    }

    /** The components of the array under the key, bound to the bindable; one that cannot be made is left out. */
    @NonNull
    protected final List<BindableComponent> createComponents(@NonNull final String key, @Nullable final Bindable bindable)
    {
        final List<BindableComponent> components = new ArrayList<>();
        final JsonArray items = JsonUtils.getJsonArray(this.json, key);
        for (int i = 0; (items != null) && (i < items.size()); i++)
        {
            final BindableComponent component = this.createComponent(items.get(i).getAsJsonObject(), bindable);
            if (component != null)
            {
                components.add(component);
            }
        }
        return components;
    }

    /** The component that the JSON describes, bound to the bindable, or null where it cannot be made. */
    @Nullable
    protected final BindableComponent createComponent(@Nullable final JsonObject componentJson, @Nullable final Bindable bindable)
    {
        try
        {
            return (componentJson != null) ? DelegationRegistry.getInstance().createComponent(componentJson, null, bindable) : null;
        }
        catch (final InvalidConfigurationException | RuntimeException e)
        {
            Logger.error(TAG, "Cannot make navigation component " + componentJson, e);
            return null;
        }
    }
}
