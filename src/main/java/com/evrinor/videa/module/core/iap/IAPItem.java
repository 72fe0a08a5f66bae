/*
 * Parcelable view of a purchasable item; IAPBindable reads these values for item bindings.
 */
package com.evrinor.videa.module.core.iap;

import android.os.Parcelable;

public interface IAPItem extends Parcelable {
    String getSku();
    String getName();
    String getDescription();
    String getImage();
    String getPrice();
    int getTypeCode();
}
