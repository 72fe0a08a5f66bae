/*
 * Reads the navigation drawer's settings from the JSON held by the inherited NavigationProvider.
 * Each getter reads its key again on every call instead of caching it. The colour becomes a
 * drawable, the logo and background stay as URL text, and the items and footer are built by the
 * superclass helpers into components bound to the bindable the caller passes. The class is not
 * final: the television drawer extends it.
 */
package com.evrinor.videa.module.core.config.navigation.drawer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.config.navigation.NavigationProvider;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The navigation drawer of a UI configuration: its {@code "drawerColor"}, {@code "drawerLogo"}
 * and {@code "drawerBackground"} image URLs, {@code "drawerWidth"}, and its {@code "items"} and
 * {@code "footer"} components.
 */
public class DrawerNavigationProvider extends NavigationProvider
{
    public DrawerNavigationProvider(@NonNull final JsonObject json)
    {
        super(json);
    }

    @Nullable
    public Drawable getBackgroundDrawable()
    {
        // A missing colour gives null. A present value goes to Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse.
        final String color = JsonUtils.getString(this.json, "drawerColor");
        return (color != null) ? new ColorDrawable(Color.parseColor(color)) : null;
    }

    @Nullable
    public String getLogoUrl()
    {
        return JsonUtils.getString(this.json, "drawerLogo");
    }

    @Nullable
    public String getBackgroundUrl()
    {
        return JsonUtils.getString(this.json, "drawerBackground");
    }

    /** The drawer's width, or null for the layout's. */
    @Nullable
    public BindableComponent.DimensionSpec getDrawerWidthSpec()
    {
        // The element is passed on as it stands, whatever its JSON type, with null as the second
        // argument.
        return this.json.has("drawerWidth") ? new BindableComponent.DimensionSpec(this.json.get("drawerWidth"), null) : null;
    }

    @NonNull
    public List<BindableComponent> getComponents(@Nullable final Bindable bindable)
    {
        return this.createComponents("items", bindable);
    }

    @Nullable
    public BindableComponent getFooter(@Nullable final Bindable bindable)
    {
        return this.createComponent(JsonUtils.getJsonObject(this.json, "footer"), bindable);
    }
}
