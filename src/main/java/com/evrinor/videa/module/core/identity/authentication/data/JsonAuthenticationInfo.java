/*
 * Extends the basic user and MVPD info with an optional set of JSON properties wrapped in
 * BindableJson, which getProperty evaluates by the requested expression. When no JSON is given,
 * the field stays null and lookups fall back to the base class, which returns null. Parceling
 * appends the BindableJson after the base's two strings. The parcel constructor reads the base
 * fields first and then the parcelable, keeping the same order.
 */
package com.evrinor.videa.module.core.identity.authentication.data;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.google.gson.JsonObject;

final class JsonAuthenticationInfo extends BasicAuthenticationInfo
{
    public static final Creator<JsonAuthenticationInfo> CREATOR = new Creator<JsonAuthenticationInfo>()
    {
        @Override
        public JsonAuthenticationInfo createFromParcel(Parcel source)
        {
            return new JsonAuthenticationInfo(source);
        }

        @Override
        public JsonAuthenticationInfo[] newArray(int size)
        {
            return new JsonAuthenticationInfo[size];
        }
    };

    private final BindableJson jsonProperties;

    JsonAuthenticationInfo(@Nullable final String userName, @Nullable final String mvpdName, @Nullable final JsonObject jsonProperties)
    {
        super(userName, mvpdName);

        // Null input stays null, so getProperty and toString can tell when no properties exist.
        this.jsonProperties = jsonProperties != null ? new BindableJson(jsonProperties) : null;
    }

    @Nullable
    @Override
    public final String getProperty(@NonNull String property)
    {
        if (this.jsonProperties != null)
        {
            // With properties present, the lookup goes entirely to BindableJson evaluation and the
            // base fallback is not consulted.
            return this.jsonProperties.evaluate(property);
        }

        return super.getProperty(property);
    }

    @NonNull
    @Override
    public final String toString()
    {
        return this.jsonProperties != null ? super.toString() + ", JsonProperties=" + this.jsonProperties.toString() : super.toString();
    }

    private JsonAuthenticationInfo(@NonNull Parcel in)
    {
        super(in);

        // The base constructor has already consumed the two strings, so the next item is the
        // parcelable written by writeToParcel; a null written there reads back as null.
        this.jsonProperties = in.readParcelable(BindableJson.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.jsonProperties, flags);
    }
}
