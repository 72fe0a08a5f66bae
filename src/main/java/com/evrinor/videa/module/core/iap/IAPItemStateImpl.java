/*
 * Immutable parcelable value holding an item's purchase count, entitlement, subscription flag and
 * expiry time; DEFAULT stands for an item with no recorded state.
 */
package com.evrinor.videa.module.core.iap;

import android.os.Parcel;

public final class IAPItemStateImpl implements IAPItemState {
    /**
     * Zero count, not entitled and not subscribed, with an expiry of Long.MAX_VALUE that no clock
     * reading exceeds, so the item never reads as expired.
     */
    static final IAPItemStateImpl DEFAULT = new IAPItemStateImpl(0, false, false, Long.MAX_VALUE);

    private final int count;
    private final boolean entitled;
    private final boolean subscribed;
    private final long expiryTime;

    public IAPItemStateImpl(int count, boolean isEntitled, boolean isSub, long expires) {
        this.count = count;
        entitled = isEntitled;
        subscribed = isSub;
        expiryTime = expires;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final boolean isEntitled() {
        return entitled;
    }

    @Override
    public final boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public final long getExpiryTime() {
        return expiryTime;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte each, 1 or 0; the order count, entitled, subscribed, expiry
        // must match the Parcel constructor.
        dest.writeInt(count);
        dest.writeByte((byte) (entitled ? 1 : 0));
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeLong(expiryTime);
    }

    public static final Creator<IAPItemStateImpl> CREATOR = new Creator<IAPItemStateImpl>() {
        @Override
        public final IAPItemStateImpl createFromParcel(Parcel source) {
            return new IAPItemStateImpl(source);
        }

        @Override
        public final IAPItemStateImpl[] newArray(int size) {
            return new IAPItemStateImpl[size];
        }
    };

    private IAPItemStateImpl(Parcel in) {
        count = in.readInt();
        // Any nonzero byte reads back as true.
        entitled = in.readByte() != 0;
        subscribed = in.readByte() != 0;
        expiryTime = in.readLong();
    }
}
