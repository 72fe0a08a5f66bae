/*
 * JSON paths detect the charset from the body bytes, fall back to UTF-8, and parse with Gson. Text
 * paths read the whole body with a caller charset that defaults to ISO-8859-1. Every reader is
 * built by readerWithCharset, where a charset named in the response headers takes precedence over
 * the one passed in. VolleyError variants unwrap networkResponse first and throw
 * NullPointerException when it is absent.
 */
package com.evrinor.videa.module.core.network;

import android.support.annotation.Keep;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Scanner;

/**
 * Decodes the body bytes (data) of a response into JSON or text.
 */
public final class NetworkRequestHelper
{
    private static final String TAG = Logger.getTag(NetworkRequestHelper.class);

    public static JsonArray parseJsonArray(NetworkResponse response) throws UnsupportedEncodingException
    {
        // getAsJsonArray throws IllegalStateException when the top-level element is not an array;
        // parseJsonObject behaves the same way for objects.
        return parseJsonElement(response).getAsJsonArray();
    }

    /**
     * Throws NullPointerException with a message when the error carries no networkResponse.
     */
    public static JsonObject parseErrorJson(VolleyError response) throws UnsupportedEncodingException
    {
        if(response.networkResponse == null)
        {
            throw new NullPointerException("NetworkResponse was null");
        }
        else
        {
            return parseJsonObject(response.networkResponse);
        }
    }

    public static JsonObject parseJsonObject(NetworkResponse response) throws UnsupportedEncodingException
    {
        return parseJsonElement(response).getAsJsonObject();
    }

    public static JsonElement parseJsonElement(NetworkResponse response) throws UnsupportedEncodingException
    {
        return new JsonParser().parse(readerWithCharset(response, responseCharset(response)));
    }

    private static String responseCharset(NetworkResponse response)
    {
        try
        {
            // The detected name is only a fallback, since readerWithCharset prefers a header
            // charset. Only UnsupportedCharsetException is caught; it is logged and UTF-8 is used
            // instead.
            return JsonUtils.detectCharset(response.data).name();
        }
        catch(UnsupportedCharsetException e)
        {
            Logger.error(TAG, "Failed to determine charset for network response", e);
            return "UTF-8";
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public static String stringFromResponse(VolleyError response) throws UnsupportedEncodingException
    {
        return stringFromResponse(response, "ISO-8859-1");
    }

    @SuppressWarnings("unused")
    @Keep
    public static String stringFromResponse(VolleyError response, String charset) throws UnsupportedEncodingException
    {
        if(response.networkResponse == null)
        {
            throw new NullPointerException("NetworkResponse was null");
        }
        else
        {
            return stringFromResponse(response.networkResponse, charset);
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public static String stringFromResponse(NetworkResponse response) throws UnsupportedEncodingException
    {
        return stringFromResponse(response, "ISO-8859-1");
    }

    @Keep
    public static String stringFromResponse(NetworkResponse response, String charset) throws UnsupportedEncodingException
    {
        // The delimiter "\\A" matches only at the start of input, so a single next() returns the
        // whole body, and an empty body yields "". A null or empty charset falls back to
        // ISO-8859-1.
        final Scanner s = new Scanner(charset == null || charset.isEmpty() ? readerIso88591(response) : readerWithCharset(response, charset)).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static InputStreamReader readerIso88591(NetworkResponse response) throws UnsupportedEncodingException
    {
        return readerWithCharset(response, "ISO-8859-1");
    }

    public static InputStreamReader readerWithCharset(NetworkResponse response, String charset) throws UnsupportedEncodingException
    {
        // parseCharset returns the Content-Type charset when the headers carry one, and the given
        // name otherwise. For example, "charset=UTF-16" in the headers overrides a requested
        // "ISO-8859-1". An unknown name makes InputStreamReader throw
        // UnsupportedEncodingException.
        return new InputStreamReader(
                new ByteArrayInputStream(response.data),
                HttpHeaderParser.parseCharset(response.headers, charset));
    }
}
