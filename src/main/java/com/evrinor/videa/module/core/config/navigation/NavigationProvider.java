package com.evrinor.videa.module.core.config.navigation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.google.gson.JsonObject;

/**
 * The navigation of a UI configuration, its {@code "navigation"}: the toolbar's {@code "logo"}
 * binding text and {@code "toolbarColor"}; subclasses add their kind's parts.
 */
public class NavigationProvider
{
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
}
