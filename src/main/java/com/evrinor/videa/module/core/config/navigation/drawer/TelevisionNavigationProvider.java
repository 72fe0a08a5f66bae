package com.evrinor.videa.module.core.config.navigation.drawer;

import android.support.annotation.NonNull;

import com.evrinor.commonutilities.JsonUtils;
import com.google.gson.JsonObject;

/**
 * The television drawer of a UI configuration: a drawer whose {@code "drawerWidth"} is dp, or a
 * percentage of the screen such as {@code "25%"}, that slides over {@code "animationDuration"} ms
 * while the content scales to {@code "contentScale"}.
 */
public final class TelevisionNavigationProvider extends DrawerNavigationProvider
{
    public TelevisionNavigationProvider(@NonNull final JsonObject json)
    {
        super(json);
    }

    public boolean isPercentWidth()
    {
        final String width = JsonUtils.getString(this.json, "drawerWidth");
        return (width != null) && width.endsWith("%");
    }

    /** The width in dp, or, for a percentage, the fraction of the screen. */
    public float getWidthValue()
    {
        final String width = JsonUtils.optString(this.json, "drawerWidth", "280");
        return this.isPercentWidth() ? Float.parseFloat(width.substring(0, width.length() - 1)) / 100f : Float.parseFloat(width);
    }

    public long getAnimationDuration()
    {
        return this.json.has("animationDuration") ? this.json.get("animationDuration").getAsLong() : 300L;
    }

    public float getContentScale()
    {
        return this.json.has("contentScale") ? this.json.get("contentScale").getAsFloat() : 1f;
    }
}
