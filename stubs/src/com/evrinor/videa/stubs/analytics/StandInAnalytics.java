/*
 * Stand-in for the analytics service, which cannot be had here: it records the events and screen
 * views it is sent, in order.
 */
package com.evrinor.videa.stubs.analytics;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInAnalytics
{
    private static final StandInAnalytics INSTANCE = new StandInAnalytics();

    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private StandInAnalytics()
    {
    }

    @NonNull
    public static StandInAnalytics getInstance()
    {
        return INSTANCE;
    }

    public void sendEvent(@NonNull final String eventId)
    {
        this.sent.add("event:" + eventId);
    }

    public void sendScreenView(@NonNull final String screenId)
    {
        this.sent.add("screen:" + screenId);
    }

    /** What was sent, in order. */
    @NonNull
    public List<String> getSent()
    {
        return new ArrayList<>(this.sent);
    }
}
