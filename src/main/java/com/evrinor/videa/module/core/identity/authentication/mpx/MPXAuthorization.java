/*
 * Represents one authorization as a URL string, which is parsed once into a Uri at construction.
 * Equality and hash code depend only on the URL string, so two instances with the same text are
 * equal and collapse to one element in a Set. Parceling writes only the URL, and the parcel
 * constructor passes it back through the main constructor, which rebuilds the Uri.
 */
package com.evrinor.videa.module.core.identity.authentication.mpx;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrinor.videa.module.core.identity.authentication.AuthorizationProvider;

final class MPXAuthorization implements AuthorizationProvider.Authorization
{
    private final String url;
    private final Uri uri;

    MPXAuthorization(@NonNull String url)
    {
        this.url = url;
        this.uri = Uri.parse(url);
    }

    @Override
    public final String getUrl()
    {
        return this.url;
    }

    public final Uri getUri()
    {
        return this.uri;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof MPXAuthorization))
        {
            return false;
        }

        // Compares the URL strings only; the parsed Uri plays no part.
        return TextUtils.equals(this.url, ((MPXAuthorization) o).url);
    }

    @Override
    public final int hashCode()
    {
        // Matches equals: instances with the same URL text give the same hash.
        return this.url.hashCode();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<MPXAuthorization> CREATOR = new Parcelable.Creator<MPXAuthorization>()
    {
        @Override
        public MPXAuthorization createFromParcel(Parcel source)
        {
            return new MPXAuthorization(source);
        }

        @Override
        public MPXAuthorization[] newArray(int size)
        {
            return new MPXAuthorization[size];
        }
    };

    private MPXAuthorization(Parcel in)
    {
        // Goes through the public constructor so the Uri is parsed again from the restored string.
        this(in.readString());
    }
}
