package com.evrinor.videa.module.firebase.messaging;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/** Hears each pushed message, with the application's context. */
public interface MessageListener
{
    void onMessageReceived(Context context, RemoteMessage message);
}
