package com.evrinor.videa.module.core.config.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.menus.NavigationMenu;
import com.evrinor.videa.module.core.config.navigation.menus.NavigationMenuItem;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.fragments.ScreenFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a screen shows its navigation: the screen configuration's {@code "navigation"}:
 * {@code "visible"}, {@code "statusBarColor"}, {@code "statusBarInset"}, {@code "contentPadded"},
 * the {@code "toolbar"} ({@code "visible"}, {@code "floating"}, {@code "title"}, {@code "logo"},
 * {@code "showLogo"}, {@code "backgroundColor"}, {@code "textColor"}) and the options
 * {@code "menu"}.
 */
public final class NavigationState
{
    /** The navigation of the search screen: a toolbar with its search field. */
    public static final NavigationState SEARCH = new NavigationState(new JsonObject(), null);

    private final JsonObject json;
    private final JsonObject toolbar;
    @Nullable private final String defaultTitle;

    public NavigationState(@NonNull final JsonObject json, @Nullable final String defaultTitle)
    {
        this.json = json;
        final JsonObject toolbarJson = JsonUtils.getJsonObject(json, "toolbar");
        this.toolbar = (toolbarJson != null) ? toolbarJson : new JsonObject();
        this.defaultTitle = defaultTitle;
    }

    public boolean isVisible()
    {
        return JsonUtils.optBoolean(this.json, "visible", true);
    }

    /** Whether the content goes under the status bar, and so needs its height as padding. */
    public boolean needsStatusBarInset()
    {
        return JsonUtils.optBoolean(this.json, "statusBarInset", false);
    }

    public boolean isContentPadded()
    {
        return JsonUtils.optBoolean(this.json, "contentPadded", true);
    }

    public int getStatusBarColor(@NonNull final Context context)
    {
        final String color = JsonUtils.getString(this.json, "statusBarColor");
        return (color != null) ? Color.parseColor(color) : ConfigManager.getInstance().getPrimaryColor(context);
    }

    public boolean isToolbarVisible()
    {
        return JsonUtils.optBoolean(this.toolbar, "visible", true);
    }

    /** Whether the toolbar floats over the content. */
    public boolean isToolbarFloating()
    {
        return JsonUtils.optBoolean(this.toolbar, "floating", false);
    }

    @NonNull
    public Drawable getToolbarBackground(@NonNull final Context context)
    {
        final String color = JsonUtils.getString(this.toolbar, "backgroundColor");
        return new ColorDrawable((color != null) ? Color.parseColor(color) : ConfigManager.getInstance().getPrimaryColor(context));
    }

    /** The title's binding text; the screen's configured title by default. */
    @Nullable
    public String getTitle()
    {
        return JsonUtils.optString(this.toolbar, "title", this.defaultTitle);
    }

    /** The binding text of the logo's URL, or null. */
    @Nullable
    public String getLogo()
    {
        return JsonUtils.getString(this.toolbar, "logo");
    }

    public boolean isLogoShown()
    {
        return JsonUtils.optBoolean(this.toolbar, "showLogo", false);
    }

    @NonNull
    public ToolbarStyle getToolbarStyle()
    {
        final String color = JsonUtils.getString(this.toolbar, "textColor");
        final int textColor = (color != null) ? Color.parseColor(color) : Color.WHITE;
        return new ToolbarStyle()
        {
            @Override
            public int getTextColor()
            {
                return textColor;
            }

            @Override
            public int getFontResId(final int defaultFontResId)
            {
                return defaultFontResId;
            }
        };
    }

    /**
     * The screen's options menu, whose changes the listener hears.
     *
     * @throws IllegalStateException where an item is invalid
     */
    @NonNull
    public NavigationMenu createMenu(@Nullable final NavigationMenu.Listener listener)
    {
        final List<NavigationMenuItem> items = new ArrayList<>();
        if (this.json.has("menu"))
        {
            for (final JsonElement item : this.json.getAsJsonArray("menu"))
            {
                try
                {
                    items.add(new NavigationMenuItem(item.getAsJsonObject()));
                }
                catch (final InvalidConfigurationException e)
                {
                    throw new IllegalStateException("Invalid menu item: " + item, e);
                }
            }
        }
        return new NavigationMenu(items, listener);
    }

    /** The style of the toolbar's title. */
    public interface ToolbarStyle
    {
        int getTextColor();

        int getFontResId(int defaultFontResId);
    }

    /** What shows a navigation state. */
    public interface Provider
    {
        @Nullable
        NavigationState getNavigationState();
    }

    /** Hears that a screen is shown. */
    public interface ScreenListener
    {
        void onScreenShown(ScreenFragment screen);
    }
}
