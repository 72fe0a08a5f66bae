/*
 * Holds an optional user name and MVPD name, either of which may be null, and exposes no extra
 * properties: getProperty returns null for every key. Parceling writes the two strings in order,
 * user name then MVPD name, and the parcel constructor reads them back in that order. The parcel
 * constructor is package-visible so the JSON subclass can restore these two fields before reading
 * its own data.
 */
package com.evrinor.videa.module.core.identity.authentication.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class BasicAuthenticationInfo implements AuthenticationInfo
{
    public static final Creator<BasicAuthenticationInfo> CREATOR = new Creator<BasicAuthenticationInfo>()
    {
        @Override
        public BasicAuthenticationInfo createFromParcel(Parcel source)
        {
            return new BasicAuthenticationInfo(source);
        }

        @Override
        public BasicAuthenticationInfo[] newArray(int size)
        {
            return new BasicAuthenticationInfo[size];
        }
    };

    private final String userName;
    private final String mvpdName;

    BasicAuthenticationInfo(@Nullable final String userName, @Nullable final String mvpdName)
    {
        super();

        this.userName = userName;
        this.mvpdName = mvpdName;
    }

    /**
     * Reads in the same order writeToParcel writes; a subclass calls this first and then reads its
     * own trailing data.
     */
    BasicAuthenticationInfo(@NonNull final Parcel in)
    {
        super();

        this.userName = in.readString();
        this.mvpdName = in.readString();
    }

    @Nullable
    @Override
    public final String getUserName()
    {
        return this.userName;
    }

    @Nullable
    @Override
    public final String getMvpdName() { return this.mvpdName; }

    @Nullable
    @Override
    public String getProperty(@NonNull String property)
    {
        // Base case with no property data, so every lookup yields null; the JSON subclass falls
        // back to this.
        return null;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @NonNull
    @Override
    public String toString()
    {
        return "UserName=" + this.userName + ", MvpdName=" + this.mvpdName;
    }

    /**
     * Not final, so subclasses can append their own data after these two strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.userName);
        dest.writeString(this.mvpdName);
    }
}
