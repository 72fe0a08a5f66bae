package com.evrinor.videa.module.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Sends requests and waits for their responses, off the main thread. */
public final class NetworkRequests
{
    private static final long TIMEOUT_SECONDS = 30;

    private NetworkRequests()
    {
    }

    /** Where a response may come from. */
    public enum RequestMode
    {
        /** Only from the network. */
        NETWORK_ONLY
    }

    /** Makes the request, given what hears its response. */
    public interface NetworkListener<T>
    {
        Request<T> createRequest(Response.Listener<T> listener, Response.ErrorListener errorListener);
    }

    /**
     * Sends the request and waits for its response.
     *
     * @param failOnError whether an error is thrown; otherwise it gives null
     * @throws IllegalStateException with the error as its cause, where the request fails and failOnError is set
     */
    @Nullable
    public static <T> T request(@NonNull final NetworkListener<T> listener, @NonNull final RequestMode mode, final boolean failOnError)
    {
        final RequestFuture<T> future = RequestFuture.newFuture();
        final Request<T> request = listener.createRequest(future, future);
        request.setShouldCache(false);
        future.setRequest(NetworkInitializer.getQueue().add(request));
        try
        {
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        catch (final InterruptedException | ExecutionException | TimeoutException e)
        {
            future.cancel(true);
            if (failOnError)
            {
                throw new IllegalStateException("Request failed: " + request.getUrl(), (e.getCause() != null) ? e.getCause() : e);
            }
            return null;
        }
    }
}
