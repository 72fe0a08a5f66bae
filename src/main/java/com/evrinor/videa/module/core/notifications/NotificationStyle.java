/*
 * Carries a pair of Android resource ids, one for an icon and one for text, as an immutable value
 * that can travel inside an Intent or Bundle through Parcelable. The Parcel constructor must read
 * the two ints in the same order that writeToParcel writes them: icon first, then text. Changing
 * the order on only one side would silently swap the two ids.
 */
package com.evrinor.videa.module.core.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds lightweight style information for notifications.
 *
 */
public final class NotificationStyle implements Parcelable
{
    private final int iconResId;
    private final int textResId;

    public NotificationStyle(int iconResId, int textResId)
    {
        this.iconResId = iconResId;
        this.textResId = textResId;
    }

    public final int getIconResId()
    {
        return this.iconResId;
    }

    public final int getTextResId()
    {
        return this.textResId;
    }

    //region - Parcelable

    protected NotificationStyle(Parcel in)
    {
        this.iconResId = in.readInt();
        this.textResId = in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.iconResId);
        dest.writeInt(this.textResId);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Android finds this static field by name when it unparcels a NotificationStyle, and newArray
     * supplies typed arrays when a list of styles is unparcelled.
     */
    public static final Creator<NotificationStyle> CREATOR = new Creator<NotificationStyle>()
    {
        @Override
        public final NotificationStyle createFromParcel(Parcel in)
        {
            return new NotificationStyle(in);
        }

        @Override
        public final NotificationStyle[] newArray(int size)
        {
            return new NotificationStyle[size];
        }
    };

    //endregion
}
