package com.evrinor.videa.module.firebase.messaging;

import android.content.Context;

/** Hears that the device's messaging token changed, with the application's context. */
public interface TokenRefreshListener
{
    void onTokenRefresh(Context context);
}
