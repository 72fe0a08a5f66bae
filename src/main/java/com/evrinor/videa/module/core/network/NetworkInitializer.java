package com.evrinor.videa.module.core.network;

import android.support.annotation.NonNull;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.evrinor.commonutilities.async.AsyncBase;

import java.util.List;

/**
 * The app's request queue. Responses are delivered on background threads, so that threads waiting
 * for them never wait on the main thread.
 */
public final class NetworkInitializer
{
    private static RequestQueue queue;

    private NetworkInitializer()
    {
    }

    @NonNull
    public static synchronized RequestQueue getQueue()
    {
        if (queue == null)
        {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4, new ExecutorDelivery(AsyncBase.getBackgroundExecutor()));
            queue.start();
        }
        return queue;
    }

    /** Sends the requests. */
    public static <T> void enqueueAll(@NonNull final List<Request<T>> requests)
    {
        for (final Request<T> request : requests)
        {
            getQueue().add(request);
        }
    }
}
