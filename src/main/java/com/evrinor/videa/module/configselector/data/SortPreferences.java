/*
 * Stores the edition list's sort flags as preferences, writing each boolean as 1 or 0 and reading
 * it back as true only when the stored value is 1. Sorting by name and ascending order default to
 * true; sorting by state, brand and device default to false.
 */
package com.evrinor.videa.module.configselector.data;

import android.content.Context;

import com.evrinor.videa.module.core.helpers.PlayServicesUtils;

/** How the user sorts the edition list: by which fields, and in which direction; kept in preferences. */
public final class SortPreferences
{
    /**
     * These keys are also what callers pass to set to change a flag.
     */
    public static final String BY_STATE = "SortPreferences.BY_STATE";
    public static final String BY_BRAND = "SortPreferences.BY_BRAND";
    public static final String BY_DEVICE = "SortPreferences.BY_DEVICE";
    public static final String BY_NAME = "SortPreferences.BY_NAME";
    public static final String ASCENDING = "SortPreferences.ASCENDING";

    private SortPreferences()
    {
    }

    public static boolean sortByState(final Context context)
    {
        return get(context, BY_STATE, false);
    }

    public static boolean sortByBrand(final Context context)
    {
        return get(context, BY_BRAND, false);
    }

    public static boolean sortByDevice(final Context context)
    {
        return get(context, BY_DEVICE, false);
    }

    public static boolean sortByName(final Context context)
    {
        return get(context, BY_NAME, true);
    }

    public static boolean ascending(final Context context)
    {
        return get(context, ASCENDING, true);
    }

    public static void set(final Context context, final String key, final boolean value)
    {
        // True is stored as 1 and false as 0.
        PlayServicesUtils.setPreference(context, key, value ? 1 : 0);
    }

    private static boolean get(final Context context, final String key, final boolean fallback)
    {
        // The fallback is turned into 1 or 0 as well; any other value that comes back, such as 2,
        // counts as false.
        return PlayServicesUtils.getPreference(context, key, fallback ? 1 : 0) == 1;
    }
}
