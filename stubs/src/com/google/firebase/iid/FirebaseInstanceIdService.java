/*
 * Stand-in for the Firebase instance id SDK's FirebaseInstanceIdService, which is not served here.
 * Nothing issues tokens on this machine: the service calls onTokenRefresh when it is started with
 * the INSTANCE_ID_EVENT action.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service
{
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** The device's token changed. */
    public void onTokenRefresh()
    {
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction()))
        {
            this.onTokenRefresh();
        }
        this.stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }
}
