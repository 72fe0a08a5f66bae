package com.evrinor.videa.module.core.activities.screens.items;

/** A screen in an activity's navigation, known by its key: its screen id. */
public final class ScreenItem
{
    private final String key;

    public ScreenItem(final String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return this.key;
    }
}
