/*
 * Holds one options-menu entry, parsed from its JSON once in the constructor, so the getters only
 * return stored fields. The title defaults to empty text and the icon URL may be null. A parse
 * failure surfaces as InvalidConfigurationException, which NavigationState.createMenu turns into
 * IllegalStateException.
 */
package com.evrinor.videa.module.core.config.navigation.menus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.components.listeners.ComponentEvent;
import com.evrinor.videa.module.core.components.listeners.bindings.ListenerBinding;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/** An item of a screen's options menu: its {@code "title"}, {@code "icon"} URL and {@code "actions"}. */
public final class NavigationMenuItem
{
    private final String title;
    @Nullable private final String iconUrl;
    private final List<ListenerBinding> actions;

    public NavigationMenuItem(@NonNull final JsonObject json) throws InvalidConfigurationException
    {
        this.title = JsonUtils.optString(json, "title", "");
        this.iconUrl = JsonUtils.getString(json, "icon");
        // The whole "actions" array is parsed for the select event into one ListenerBinding. The
        // list therefore always holds exactly one element, and singletonList makes it
        // unmodifiable.
        this.actions = Collections.singletonList(ListenerBinding.parse(ComponentEvent.SELECT, JsonUtils.getJsonArray(json, "actions")));
    }

    public String getTitle()
    {
        return this.title;
    }

    @Nullable
    public String getIconUrl()
    {
        return this.iconUrl;
    }

    /** The actions that run when the item is selected. */
    public List<ListenerBinding> getActions()
    {
        return this.actions;
    }

    @Override
    public String toString()
    {
        return "NavigationMenuItem[" + this.title + "]";
    }
}
