/*
 * Builds a Volley POST request that sends the device form factor, OS and app id as JSON to the
 * license URL held in resources, and turns the JSON reply into a VideaLicense. Volley calls
 * parseNetworkResponse to decode the body into a JsonObject, then deliverResponse, which hands it
 * to the inner listener built in create. That listener builds a VideaLicense for successListener,
 * or wraps a VideaLicenseException in a VolleyError for errorListener. VideaLicense keeps an int
 * code (0 invalid, 1 valid, 2 expired) that can be parcelled and persisted as a preference, where
 * -1 means nothing is stored.
 */
package com.evrinor.videa.module.core.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.StringUtils;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.helpers.PlayServicesUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

public final class LicenseRequest extends JsonRequest<JsonObject>
{
    private static final String TAG = Logger.getTag(LicenseRequest.class);

    private final Response.Listener<JsonObject> listener;

    @SuppressLint("SwitchIntDef")
    public static LicenseRequest create(Context context, final Response.Listener<VideaLicense> successListener, final Response.ErrorListener errorListener)
    {
        String formFactor;
        // Form factor 1 maps to "tablet" and 2 to "tv"; any other value, including unknown codes,
        // falls back to "phone".
        switch (AppBootstrap.getFormFactor())
        {
            case 1 :
                formFactor = "tablet";
                break;
            case 2 :
                formFactor = "tv";
                break;
            default :
                formFactor = "phone";
                break;
        }

        final boolean isFire = DisplayUtils.isAmazonFireDevice(context);
        final JsonObject j = new JsonObject();
        j.addProperty("form_factor", formFactor);
        j.addProperty("os", isFire ? "amazonfire" : "android");
        j.addProperty("app_id", AppConstants.APP_ID);

        // Example body: {"form_factor":"tv","os":"android","app_id":APP_ID}.
        return new LicenseRequest(context.getString(R.string.license_url), j.toString(), new Response.Listener<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject response)
            {
                try
                {
                    // A null body is turned into an exception so that it reaches errorListener
                    // instead of the success path.
                    if(response == null) throw new VideaLicenseException("Null response from server");

                    // The license is parsed only when successListener is present. With a null
                    // successListener, even an unrecognized result is never reported to
                    // errorListener.
                    if(successListener != null)
                    {
                        successListener.onResponse(new VideaLicense(response));
                    }
                }
                catch(VideaLicenseException e)
                {
                    // Both listeners are optional; without errorListener, a parse failure is
                    // dropped silently.
                    if(errorListener != null)
                    {
                        errorListener.onErrorResponse(new VolleyError(e));
                    }
                }
            }
        }, errorListener);
    }

    private LicenseRequest(String url, String body, Response.Listener<JsonObject> responseListener, Response.ErrorListener errorListener)
    {
        // In Volley, method 1 is POST. The listener is also kept here because this class overrides
        // deliverResponse and calls it itself.
        super(1, url, body, responseListener, errorListener);
        this.listener = responseListener;
    }

    @Override
    protected final void deliverResponse(JsonObject response)
    {
        if(this.listener != null)
        {
            this.listener.onResponse(response);
        }
    }

    @Override
    protected final Response<JsonObject> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            if(response == null)
            {
                // Throwing a RuntimeException here lets the catch below turn a null response into
                // Response.error, just like a decoding failure.
                throw new NullPointerException("Response was null");
            }
            else
            {
                // parseJsonObject throws a runtime exception for malformed JSON or for a body that
                // is not a JSON object. The catch covers both cases.
                return Response.success(NetworkRequestHelper.parseJsonObject(response), HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        catch (UnsupportedEncodingException | RuntimeException e)
        {
            // convert to VolleyError...
            Logger.error(TAG, "Failed to generate JsonObject from json request", e);
            return Response.error(new VolleyError(e));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // License Classes
    ///////////////////////////////////////////////////////////////////////////////

    public static final class VideaLicenseException extends Exception
    {
        public VideaLicenseException()
        {

        }

        public VideaLicenseException(String message)
        {
            super(message);
        }

        public VideaLicenseException(Throwable cause)
        {
            super(cause);
        }
    }

    public static final class VideaLicense implements Parcelable
    {
        /**
         * Shared instance with code 1. save skips it by identity.
         */
        public static final VideaLicense VALID = new VideaLicense(1);

        private final int result;

        private VideaLicense(JsonObject json) throws VideaLicenseException
        {
            try
            {
                // A missing "result" key or a non-primitive value throws a RuntimeException, which
                // is wrapped at the catch. Matching ignores case, so "Expired" gives 2.
                final String result = json.get("result").getAsString();
                switch (result.toLowerCase())
                {
                    case "valid" :
                        this.result = 1;
                        break;
                    case "invalid" :
                        this.result = 0;
                        break;
                    case "expired" :
                        this.result = 2;
                        break;
                    default :
                        this.result = 0;
                        // VideaLicenseException is checked, not a RuntimeException, so the catch
                        // below does not rewrap it and it propagates as is.
                        throw new VideaLicenseException("Unable to recognize the license result: \"" + result + "\".");
                }
            }
            catch(RuntimeException e)
            {
                throw new VideaLicenseException(e);
            }
        }

        private VideaLicense(int result)
        {
            this.result = result;
        }

        protected VideaLicense(Parcel in)
        {
            // The parcel carries only the int code written by writeToParcel.
            this(in.readInt());
        }

        public final int getResult()
        {
            return this.result;
        }

        public final String describeResult()
        {
            // Codes outside 0–2, such as a stray stored value, return null, so toString would then
            // print "Result: null".
            switch(getResult())
            {
                case 0 :
                    return StringUtils.toDisplayString("invalid");
                case 1 :
                    return StringUtils.toDisplayString("valid");
                case 2 :
                    return StringUtils.toDisplayString("expired");
                default :
                    return null;
            }
        }

        @Override
        public final String toString()
        {
            return "Result: " + describeResult();
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(this.result);
        }

        public static final Parcelable.Creator<VideaLicense> CREATOR = new Creator<VideaLicense>()
        {
            @Override
            public VideaLicense createFromParcel(Parcel source)
            {
                return new VideaLicense(source);
            }

            @Override
            public VideaLicense[] newArray(int size)
            {
                return new VideaLicense[size];
            }
        };

        private static final String KEY_STORED_VIDEA_LICENSE = "VideaLicense.KEY_STORED_VIDEA_LICENSE";

        public static VideaLicense loadStored(Context context)
        {
            // -1 is the default when no preference exists and serves as the "nothing stored"
            // marker.
            final int result = PlayServicesUtils.getPreference(context, KEY_STORED_VIDEA_LICENSE, -1);

            if(result == -1)
            {
                // no license has been stored
                return null;
            }
            else
            {
                return new VideaLicense(result);
            }
        }

        public void save(Context context)
        {
            // This is an identity check. A separate license with code 1, for example one parsed
            // from the server, is still saved.
            if(this == VALID)
            {
                // the shared VALID instance is never stored
                return;
            }

            store(context, this);
        }

        /**
         * Writes the code without the VALID check that save makes. license must be non-null.
         */
        public static void store(Context context, VideaLicense license)
        {
            PlayServicesUtils.setPreference(context, KEY_STORED_VIDEA_LICENSE, license.getResult());
        }
    }
}
