/*
 * Holds a product SKU read from config for an action that reports action code 1. The SKU travels
 * through a Parcel right after the base Action fields.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class IAPAction extends Action {


    private final String sku;

    public IAPAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);

        // This read is not wrapped in a try block, so a runtime failure from JsonUtils propagates
        // as is rather than as InvalidConfigurationException.
        sku = JsonUtils.getString(data, "sku");
    }



    @Nullable
    public final String getSku() {
        return sku;
    }

    @Override
    public final int getActionCode() {
        // Returns the same code 1 as ModalAction and PasswordResetAction.
        return 1;
    }





    /////////////////////////////
    //region Parcelable Methods//
    /////////////////////////////

    public static final Parcelable.Creator<IAPAction> CREATOR = new Parcelable.Creator<IAPAction>() {
        @Override
        public IAPAction createFromParcel(final Parcel in) {
            return new IAPAction(in);
        }

        @Override
        public IAPAction[] newArray(final int size) {
            return new IAPAction[size];
        }
    };

    private IAPAction(@NonNull final Parcel in) {
        super(in);

        // Read after the base fields, in the same order writeToParcel writes them.
        this.sku = in.readString();
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.sku);
    }

    //endregion
}
