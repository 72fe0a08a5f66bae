/*
 * Holds user details from the user-data JSON of an authentication response: currency, locale tag,
 * country and email strings, plus a Locale parsed from the tag through LocaleUtils. The JSON
 * constructor requires all four string fields and turns any failure into IllegalArgumentException.
 * Unlike the response class, parceling writes each field separately, the four strings first and
 * then the Locale. The parcel constructor reads them back in that exact order, so the write and
 * read sequences must change together.
 */
package com.evrinor.videa.module.core.identity.authentication.cleeng.viagomiddleware;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.utils.LocaleUtils;
import com.google.gson.JsonObject;

import java.util.Locale;

final class CleengViaGoUserData implements Parcelable
{
    private final String currencyCode;
    private final String localeTag;
    private final Locale locale;
    private final String countryCode;
    private final String email;

    CleengViaGoUserData(@NonNull JsonObject json)
    {
        try
        {
            this.currencyCode = json.get("currency").getAsString();
            this.localeTag = json.get("locale").getAsString();
            this.countryCode = json.get("country").getAsString();
            this.email = json.get("email").getAsString();

            // Parsed after the four strings, so a missing field fails first; any exception from
            // the parse is also wrapped below.
            this.locale = LocaleUtils.parseLocale(this.localeTag);
        }
        catch (RuntimeException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public final String getEmail()
    {
        return this.email;
    }

    @Override
    public final String toString()
    {
        return "CurrencyCode=" + this.currencyCode + ", " +
                "Locale=" + this.localeTag + ", " +
                "CountryCode=" + this.countryCode + ", " +
                "Email=" + this.email;
    }

    public static final Parcelable.Creator<CleengViaGoUserData> CREATOR = new Parcelable.Creator<CleengViaGoUserData>()
    {
        @Override
        public CleengViaGoUserData createFromParcel(Parcel source)
        {
            return new CleengViaGoUserData(source);
        }

        @Override
        public CleengViaGoUserData[] newArray(int size)
        {
            return new CleengViaGoUserData[size];
        }
    };

    private CleengViaGoUserData(@NonNull Parcel in)
    {
        this.currencyCode = in.readString();
        this.localeTag = in.readString();
        this.countryCode = in.readString();
        this.email = in.readString();

        // Read last because writeToParcel writes it after the four strings; a null result aborts
        // the restore with IllegalStateException rather than leaving the final field unset.
        Locale locale = LocaleUtils.readLocale(in);

        if (locale == null)
        {
            throw new IllegalStateException("Expected locale in parcel");
        }

        this.locale = locale;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Order must mirror the parcel constructor: currency, locale tag, country, email, then the
        // Locale.
        dest.writeString(this.currencyCode);
        dest.writeString(this.localeTag);
        dest.writeString(this.countryCode);
        dest.writeString(this.email);

        LocaleUtils.writeLocale(dest, flags, this.locale);
    }
}
