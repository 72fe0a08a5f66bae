/*
 * Stand-in for the Firebase messaging SDK's RemoteMessage, which is not served here: a pushed
 * message's data.
 */
package com.google.firebase.messaging;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
    private final Map<String, String> data;

    public RemoteMessage(@NonNull final Map<String, String> data)
    {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The message's data. */
    @NonNull
    public Map<String, String> getData()
    {
        return this.data;
    }

    @Override
    public String toString()
    {
        return "RemoteMessage" + this.data;
    }
}
