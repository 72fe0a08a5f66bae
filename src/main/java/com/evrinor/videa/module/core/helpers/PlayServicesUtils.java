/*
 * Two groups of static helpers. One checks Google Play services on the device and shows Google's
 * own install or update dialog. The other reads and writes int and string values in one private
 * SharedPreferences file, which also holds the track type last picked.
 */
package com.evrinor.videa.module.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.DisplayUtils;
import com.google.android.gms.common.GoogleApiAvailability;

/** Google Play services checks, and the app's own preferences. */
public final class PlayServicesUtils
{
    /**
     * The one preferences file that every getter and setter here opens.
     */
    private static final String PREFERENCES = "videa_preferences";
    private static final String KEY_SELECTED_TRACK_TYPE = "PlayServicesUtils.KEY_SELECTED_TRACK_TYPE";

    private PlayServicesUtils()
    {
    }

    /** Whether the device can have Google Play services: not so on Amazon devices. */
    public static boolean isSupported(final Context context)
    {
        // Decided from the device alone; this does not tell whether the services are installed.
        return !DisplayUtils.isAmazonFireDevice(context);
    }

    /** Asks the user to install or update Google Play services. */
    public static void promptUpdate(final Activity activity)
    {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // The dialog is chosen by the status the check returns at this moment. The request code
        // passed is 0.
        availability.showErrorDialogFragment(activity, availability.isGooglePlayServicesAvailable(activity), 0);
    }

    private static SharedPreferences preferences(final Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getPreference(final Context context, final String key, final int defaultValue)
    {
        // A key stored earlier with the string setter makes getInt throw ClassCastException, so
        // each key must keep a single type.
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setPreference(final Context context, final String key, final int value)
    {
        // apply() writes to disk in the background. A later read in this process still sees the
        // new value at once.
        preferences(context).edit().putInt(key, value).apply();
    }

    @Nullable
    public static String getPreference(final Context context, final String key, @Nullable final String defaultValue)
    {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setPreference(final Context context, final String key, @Nullable final String value)
    {
        // Passing null removes the key, so a later get returns the default.
        preferences(context).edit().putString(key, value).apply();
    }

    /** The track type the user last picked in the track selector. */
    public static int getSelectedTrackType(final Context context, final int defaultType)
    {
        // Stored as an int under its own key, so it goes through the int overloads.
        return getPreference(context, KEY_SELECTED_TRACK_TYPE, defaultType);
    }

    public static void saveSelectedTrackType(final Context context, final int trackType)
    {
        setPreference(context, KEY_SELECTED_TRACK_TYPE, trackType);
    }
}
