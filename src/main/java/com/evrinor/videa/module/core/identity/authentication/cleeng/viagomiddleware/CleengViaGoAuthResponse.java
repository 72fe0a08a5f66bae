/*
 * Wraps the JSON body of an authentication response, pulling out a token string, a subscription
 * flag and a nested user-data object, while keeping the raw JSON as well. Any missing or mistyped
 * field surfaces from the constructor as an IllegalArgumentException. Parceling writes only the
 * raw JSON as a string, and the parcel constructor re-parses it through the same JSON constructor.
 * A parcel round trip therefore repeats the same validation and rebuilds the nested user data from
 * the JSON.
 */
package com.evrinor.videa.module.core.identity.authentication.cleeng.viagomiddleware;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class CleengViaGoAuthResponse implements Parcelable
{
    /**
     * Kept as the single source for parceling; every other field is derived from it.
     */
    private final JsonObject rawJson;
    private final String token;
    private final boolean hasActiveSubscription;
    private final CleengViaGoUserData userData;

    CleengViaGoAuthResponse(@NonNull JsonObject rawJson)
    {
        this.rawJson = rawJson;

        try
        {
            this.token = rawJson.get("token").getAsString();
            this.hasActiveSubscription = rawJson.get("hasActiveSubscription").getAsBoolean();

            this.userData = new CleengViaGoUserData(rawJson.getAsJsonObject("userData"));
        }
        catch (RuntimeException e)
        {
            // An absent key makes get(...) return null and the chained call throw, and a wrong
            // JSON type throws from the getAs call; each such RuntimeException, including one
            // thrown by the user-data constructor, is rethrown as IllegalArgumentException with
            // the cause attached.
            throw new IllegalArgumentException(e);
        }
    }

    public final String getToken()
    {
        return this.token;
    }

    public final boolean hasActiveSubscription()
    {
        return this.hasActiveSubscription;
    }

    public final CleengViaGoUserData getUserData()
    {
        return this.userData;
    }

    public final JsonObject getJson()
    {
        return this.rawJson;
    }

    @Override
    public final String toString()
    {
        return "Token=" + token + "\n" +
                "HasSub=" + hasActiveSubscription + "\n" +
                "UserData=" + userData;
    }

    public static final Parcelable.Creator<CleengViaGoAuthResponse> CREATOR = new Parcelable.Creator<CleengViaGoAuthResponse>()
    {
        @Override
        public CleengViaGoAuthResponse createFromParcel(Parcel source)
        {
            return new CleengViaGoAuthResponse(source);
        }

        @Override
        public CleengViaGoAuthResponse[] newArray(int size)
        {
            return new CleengViaGoAuthResponse[size];
        }
    };

    private CleengViaGoAuthResponse(@NonNull Parcel in)
    {
        // Re-parses the string written by writeToParcel and delegates to the JSON constructor, so
        // the derived fields are rebuilt and revalidated rather than read from the parcel.
        this(new JsonParser().parse(in.readString()).getAsJsonObject());
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Only the raw JSON travels; the token, flag and user data are derived again on read.
        dest.writeString(this.rawJson.toString());
    }
}
