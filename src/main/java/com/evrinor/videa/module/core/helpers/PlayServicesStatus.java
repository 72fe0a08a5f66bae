package com.evrinor.videa.module.core.helpers;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Whether Google Play services are available and up to date on the device. */
public final class PlayServicesStatus
{
    private PlayServicesStatus()
    {
    }

    public static Status check(final Context context)
    {
        return new Status(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
    }

    /** The outcome of a check. */
    public static final class Status
    {
        private final int code;

        private Status(final int code)
        {
            this.code = code;
        }

        public boolean isAvailable()
        {
            return this.code == ConnectionResult.SUCCESS;
        }

        public String getDescription()
        {
            return GoogleApiAvailability.getInstance().getErrorString(this.code);
        }
    }
}
