package com.evrinor.videa.module.core.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A UI configuration: its {@code "id"} and {@code "name"}, the screen {@code "activity"} that shows
 * it, its {@code "defaultScreen"}, its {@code "screens"} by name and its {@code "navigation"}.
 */
public final class UIConfig
{
    private final JsonObject json;
    private final String id;

    public UIConfig(@NonNull final JsonObject json) throws InvalidConfigurationException
    {
        this.json = json;
        this.id = JsonUtils.getString(json, "id");
        if (this.id == null || this.getDefaultScreenId() == null)
        {
            throw new InvalidConfigurationException("A UI configuration needs an id and a default screen: " + json);
        }
    }

    public String getId()
    {
        return this.id;
    }

    @Nullable
    public String getName()
    {
        return JsonUtils.getString(this.json, "name");
    }

    /** The kind of screen activity that shows this UI configuration. */
    @NonNull
    public String getActivity()
    {
        return JsonUtils.optString(this.json, "activity", "SimpleScreen");
    }

    public String getDefaultScreenId()
    {
        return JsonUtils.getString(this.json, "defaultScreen");
    }

    /** The id of the screen with the given name, or null. */
    @Nullable
    public String findScreenId(@Nullable final String name)
    {
        final JsonObject screens = JsonUtils.getJsonObject(this.json, "screens");
        if (screens != null && name != null)
        {
            for (final Map.Entry<String, JsonElement> entry : screens.entrySet())
            {
                if (entry.getKey().equalsIgnoreCase(name))
                {
                    return entry.getValue().getAsString();
                }
            }
        }
        return null;
    }

    /** This UI configuration's navigation, or null. */
    @Nullable
    public JsonObject getNavigation()
    {
        return JsonUtils.getJsonObject(this.json, "navigation");
    }

    @Override
    public String toString()
    {
        return "UIConfig[" + this.id + "]";
    }
}
