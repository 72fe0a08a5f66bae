/*
 * Builds a Volley GET request for a CMS URL and turns its response body into assets through
 * AssetResponses.parse, using the given provider and collection path. Header names come from the
 * provider's configuration, and each value is evaluated through the binder when the request is
 * built. The parsed result goes to the listener; any failure while reading the body goes to the
 * error listener as a ParseError.
 */
package com.evrinor.videa.module.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrinor.videa.module.core.cms.provider.CmsProvider;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Makes the requests of a CMS's assets. */
public final class AssetRequestFactory
{
    private AssetRequestFactory()
    {
    }

    /**
     * @param url the request's URL
     * @param collectionPath where the items are in the response; null for the whole response
     * @param provider the CMS, which reads the assets and gives the request's headers
     * @param binder what the headers' binding texts are evaluated with
     */
    @NonNull
    public static Request<AssetResponses.AssetResponse> create(@NonNull final String url, @Nullable final String collectionPath, @NonNull final CmsProvider provider,
                                                               @NonNull final DataBinder binder, @NonNull final Response.Listener<AssetResponses.AssetResponse> listener,
                                                               @Nullable final Response.ErrorListener errorListener)
    {
        // Header values are bound once, here, so later changes to the binder's data do not reach a
        // request that is already built. A null header object means no extra headers.
        final Map<String, String> headers = new HashMap<>();
        final JsonObject configured = provider.getHeaders();
        if (configured != null)
        {
            for (final Map.Entry<String, JsonElement> header : configured.entrySet())
            {
                // Each value is read with getAsString, so it should be a JSON primitive. An object
                // as a value makes create itself throw, before any request exists.
                headers.put(header.getKey(), binder.evaluate(header.getValue().getAsString()));
            }
        }
        return new Request<AssetResponses.AssetResponse>(Request.Method.GET, url, errorListener)
        {
            @Override
            public Map<String, String> getHeaders()
            {
                return headers;
            }

            @Override
            protected Response<AssetResponses.AssetResponse> parseNetworkResponse(final NetworkResponse response)
            {
                try
                {
                    // The charset comes from the Content-Type header, with UTF-8 used when none is
                    // given.
                    final String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(AssetResponses.parse(provider, collectionPath, body), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (final Exception e)
                {
                    // Any exception, including one the provider throws while building assets,
                    // becomes a ParseError for the error listener.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(final AssetResponses.AssetResponse response)
            {
                listener.onResponse(response);
            }
        };
    }
}
