/*
 * Named backend environment identified by its base URI, from which the account-scoped editions and
 * config URIs are built. Equality and hashing use the base URI only, so two environments with
 * different names but the same base URI are equal; the activity's onFilterChanged relies on this
 * when it maps a filter back to an index.
 */
package com.evrinor.videa.module.configselector.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class Environment implements Parcelable
{
    private final String name;
    private final Uri baseUri;
    private final String baseUrl;

    // construction

    Environment(String name,
                Uri baseUri)
    {
        // baseUrl keeps only the scheme and host plus a trailing slash, dropping any port, path or
        // query of baseUri; baseUri must be non-null.
        this.name = name;
        this.baseUri = baseUri;
        this.baseUrl = this.baseUri.getScheme() + "://" + this.baseUri.getHost() + "/";
    }

    // -- helpers
    private Uri.Builder buildAccountUri(String accountId)
    {
        // example: <baseUri>/accounts/<accountId>
        return this.baseUri.buildUpon().appendPath("accounts").appendPath(accountId);
    }

    // -- accessors
    public final String getName()
    {
        return this.name;
    }

    // -- building
    public final Uri getEditionsUri(String accountId)
    {
        // example: <baseUri>/accounts/<accountId>/editions
        return this.buildAccountUri(accountId).appendPath("editions").build();
    }

    /**
     * Uses the edition's own account id rather than anything stored here; appendPath encodes each
     * segment, so an id containing a slash stays one segment.
     */
    public final Uri getConfigUri(Edition edition)
    {
        // example: <baseUri>/accounts/<accountId>/config/<configId>
        return this.buildAccountUri(edition.getAccountId()).appendPath("config").appendPath(edition.getClientConfigId()).build();
    }

    // object support ==================================================================================================

    @Override
    public final String toString()
    {
        return this.getName();
    }

    /**
     * Names are ignored; hashCode matches by hashing the same URI.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof Environment)
        {
            return ((Environment)obj).baseUri.equals(this.baseUri);
        }

        return false;
    }

    @Override
    public final int hashCode()
    {
        return this.baseUri.hashCode();
    }

    // Parcelable support ==============================================================================================

    private Environment(Parcel in)
    {
        // Field order mirrors writeToParcel: name, base URI, then baseUrl, which is read back
        // rather than recomputed.
        this.name = in.readString();
        this.baseUri = in.readParcelable(Uri.class.getClassLoader());
        this.baseUrl = in.readString();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest,
                                    int flags)
    {
        dest.writeString(this.name);
        dest.writeParcelable(this.baseUri, flags);
        dest.writeString(this.baseUrl);
    }

    @SuppressWarnings({"WeakerAccess", "CreatorInitializer"})
    public static final Creator<Environment> CREATOR = new Creator<Environment>()
    {
        @Override
        public Environment createFromParcel(Parcel in)
        {
            return new Environment(in);
        }

        @Override
        public Environment[] newArray(int size)
        {
            return new Environment[size];
        }
    };
}
