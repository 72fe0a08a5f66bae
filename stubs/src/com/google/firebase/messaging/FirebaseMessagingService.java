/*
 * Stand-in for the Firebase messaging SDK's FirebaseMessagingService, which is not served here.
 * Nothing pushes messages to this machine: the service hands a message to onMessageReceived when
 * it is started with the MESSAGING_EVENT action, whose extras are the message's data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service
{
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** A message arrived. */
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()))
        {
            final Map<String, String> data = new HashMap<>();
            final Bundle extras = intent.getExtras();
            if (extras != null)
            {
                for (final String key : extras.keySet())
                {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            this.onMessageReceived(new RemoteMessage(data));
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
