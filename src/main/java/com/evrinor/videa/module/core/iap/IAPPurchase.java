/*
 * Pairs a receipt with the item it bought and orders purchases by the receipt's purchase date;
 * instances are created only from a Parcel.
 */
package com.evrinor.videa.module.core.iap;

import android.os.Parcel;
import android.os.Parcelable;

public final class IAPPurchase implements Parcelable, Comparable {
    private final IAPReceipt receipt;
    private final IAPItem item;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable casts its argument, so comparing with anything other than an
        // IAPPurchase throws ClassCastException.
        return compareByReceipt((IAPPurchase) another);
    }

    @Override
    public final String toString() {
        return "Receipt: [" + receipt + "], Item: [" + item + ']';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The receipt is written before the item, matching the read order in the Parcel
        // constructor.
        dest.writeParcelable(receipt, flags);
        dest.writeParcelable(item, flags);
    }

    private IAPPurchase(Parcel in) {
        receipt = in.readParcelable(IAPReceipt.class.getClassLoader());
        item = in.readParcelable(IAPItem.class.getClassLoader());
    }

    public static final Creator<IAPPurchase> CREATOR = new Creator<IAPPurchase>() {
        @Override
        public final IAPPurchase createFromParcel(Parcel source) {
            return new IAPPurchase(source);
        }

        @Override
        public final IAPPurchase[] newArray(int size) {
            return new IAPPurchase[size];
        }
    };

    /**
     * Delegates to the receipts, so earlier purchase dates sort first.
     */
    public final int compareByReceipt(IAPPurchase another) {
        return receipt.compareByPurchaseDate(another.receipt);
    }
}
