package com.evrinor.videa.module.core.config.navigation.bottom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.simple.SimpleComponent;
import com.evrinor.videa.module.core.config.navigation.NavigationProvider;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom navigation bar of a UI configuration: its {@code "items"} (components, each with the
 * {@code "key"} of the screen it shows), {@code "fadeEdge"} and {@code "background"} colour.
 */
public final class BottomNavigationProvider extends NavigationProvider
{
    public BottomNavigationProvider(@NonNull final JsonObject json)
    {
        super(json);
    }

    public boolean shouldShowFadeEdge()
    {
        return JsonUtils.optBoolean(this.json, "fadeEdge", false);
    }

    @NonNull
    public Style getStyle()
    {
        return new Style(JsonUtils.getString(this.json, "background"));
    }

    /**
     * The bar's buttons, bound to the bindable and none of them highlighted yet; an item that
     * cannot be made is left out.
     */
    @NonNull
    public List<SimpleComponent> getComponents(@Nullable final Bindable bindable)
    {
        final List<SimpleComponent> components = new ArrayList<>();
        for (final BindableComponent component : this.createComponents("items", bindable))
        {
            if (component instanceof SimpleComponent)
            {
                ((SimpleComponent) component).setHighlighted(false);
                components.add((SimpleComponent) component);
            }
        }
        return components;
    }

    /** The bar's look. */
    public static final class Style
    {
        @Nullable private final String background;

        Style(@Nullable final String background)
        {
            this.background = background;
        }

        /** The bar's background, or null for none. */
        @Nullable
        public Drawable getBackground()
        {
            return (this.background != null) ? new ColorDrawable(Color.parseColor(this.background)) : null;
        }
    }
}
