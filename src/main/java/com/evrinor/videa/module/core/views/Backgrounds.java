/*
 * Turns a background configuration into a Background that holds one parsed colour, or into null
 * when no colour is set.
 */
package com.evrinor.videa.module.core.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/** Reads configured backgrounds. */
public final class Backgrounds
{
    private Backgrounds()
    {
    }

    /**
     * The background of the configuration {@code {"color": "#RRGGBB"}}, or null for none.
     *
     * @throws InvalidConfigurationException where the colour is invalid
     */
    @Nullable
    public static Background parse(@Nullable final JsonObject json) throws InvalidConfigurationException
    {
        // A missing "color" key means no background, not an error.
        final String value = JsonUtils.getString(json, "color");
        if (value == null)
        {
            return null;
        }
        final int color;
        try
        {
            // Color.parseColor also accepts #AARRGGBB and some colour names. Anything it rejects
            // is rethrown as a configuration error that keeps the original cause.
            color = Color.parseColor(value);
        }
        catch (final IllegalArgumentException e)
        {
            throw new InvalidConfigurationException("Invalid background colour: " + value, e);
        }
        return new Background()
        {
            @NonNull
            @Override
            public Drawable getDrawable()
            {
                // Each call builds a new ColorDrawable, so changing one drawable does not affect
                // another.
                return new ColorDrawable(color);
            }

            @Override
            public int getColor()
            {
                return color;
            }
        };
    }
}
