/*
 * Parcelable record of one purchase: the raw store response, a receipt id, purchase and expiry
 * times, and optional extras. It orders receipts by purchase date, which IAPPurchase relies on to
 * order purchases.
 */
package com.evrinor.videa.module.core.iap;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.commonutilities.ArrayUtils;

public final class IAPReceipt implements Parcelable, Comparable {
    private final String rawResponse;
    private final String receiptId;
    private final long purchaseDate;
    private final long expiryDate;
    private final Bundle extras;

    @Override
    public int compareTo(Object another) {
        // Because the raw argument is cast, any argument that is not a receipt throws
        // ClassCastException.
        return compareByPurchaseDate((IAPReceipt) another);
    }

    public final String toString() {
        String response;

        // A non-empty raw response replaces the id and dates in the text; extras, when present,
        // are appended in both cases.
        if (TextUtils.isEmpty(rawResponse)) {
            response = "ReceiptID: {" + receiptId + "}, PurchaseDate: {" + purchaseDate + "}, ExpiryDate: {" + expiryDate + "}\n";
        } else {
            response = "Raw response: \n" + rawResponse + '\n';
        }

        if (extras == null) {
            return response;
        }

        return response + "Extras: {" + ArrayUtils.bundleToString(extras) + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: raw response, id, purchase date,
        // expiry date, extras.
        dest.writeString(rawResponse);
        dest.writeString(receiptId);
        dest.writeLong(purchaseDate);
        dest.writeLong(expiryDate);
        dest.writeBundle(extras);
    }

    @SuppressWarnings("ConstantConditions")
    private IAPReceipt(Parcel in) {
        rawResponse = in.readString();
        receiptId = in.readString();
        purchaseDate = in.readLong();
        expiryDate = in.readLong();
        extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<IAPReceipt> CREATOR = new Creator<IAPReceipt>() {
        @Override
        public final IAPReceipt createFromParcel(Parcel source) {
            return new IAPReceipt(source);
        }

        @Override
        public final IAPReceipt[] newArray(int size) {
            return new IAPReceipt[size];
        }
    };

    public final int compareByPurchaseDate(IAPReceipt another) {
        // Comparing rather than subtracting keeps the sign right for any two longs; for example, 5
        // against 9 gives -1, and equal dates give 0.
        return purchaseDate < another.purchaseDate ? -1 : (purchaseDate == another.purchaseDate ? 0 : 1);
    }
}
