/*
 * Parcelable per-item purchase state that IAPBindable reads for state bindings.
 */
package com.evrinor.videa.module.core.iap;

import android.os.Parcelable;

public interface IAPItemState extends Parcelable {
    int getCount();
    boolean isEntitled();
    boolean isSubscribed();
    long getExpiryTime();
}
