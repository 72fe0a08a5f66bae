package com.evrinor.videa.module.core.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;

/** The store the app was installed from. */
public final class AppStore
{
    private static final String TAG = Logger.getTag(AppStore.class);

    private AppStore()
    {
    }

    /** Opens the app's page in its store; false where no store can show it. */
    public static boolean open(final Activity activity)
    {
        final String store = DisplayUtils.isAmazonFireDevice(activity) ? "amzn://apps/android?p=" : "market://details?id=";
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + activity.getPackageName())));
            return true;
        }
        catch (final ActivityNotFoundException e)
        {
            Logger.error(TAG, "No app store to open", e);
            return false;
        }
    }
}
