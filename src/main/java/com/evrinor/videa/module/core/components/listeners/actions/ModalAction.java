/*
 * Describes opening or closing a modal. getModalType maps the action type string to 0 for
 * "OpenModal" or 1 for "CloseModal", and the constructor uses that mapping to require an id only
 * for opening. The modal id is the only extra state and is parcelled after the base Action fields.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class ModalAction extends Action {
    /**
     * Never null after construction, because a missing or empty id is stored as "".
     */
    private final String modalId;

    public ModalAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);

        try {
            String modalId = JsonUtils.getString(data, "modalId");
            // Because of the short-circuit &&, getModalType runs only when the id is empty. An
            // OpenModal without an id is rejected and a CloseModal without one stores "". Any
            // other action type passes when an id is present. With an empty id it throws
            // IllegalStateException, which the catch below rewraps.
            if (TextUtils.isEmpty(modalId) && getModalType() == 0) {
                throw new InvalidConfigurationException("OpenModal modal actions MUST define an ID");
            }
            this.modalId = (TextUtils.isEmpty(modalId)) ? "" : modalId;
        } catch(RuntimeException re) {
            throw new InvalidConfigurationException(re);
        }
    }

    @NonNull
    public final String getModalId() {
        return this.modalId;
    }

    /**
     * @return 0 for an "OpenModal" action, 1 for a "CloseModal" action
     */
    public final int getModalType() {
        final int modalType;
        final String actionType = getActionType();

        // Switching on a String throws NullPointerException if getActionType returns null.
        switch (actionType) {
            case "CloseModal":
                modalType = 1;
                break;
            case "OpenModal":
                modalType = 0;
                break;
            default:
                throw new IllegalStateException("Unhandled modal type: " + getActionType());
        }

        return modalType;
    }

    ///////////////////////////////
    //region Parcelable Methods//
    /////////////////////////////

    public static final Parcelable.Creator<ModalAction> CREATOR = new Parcelable.Creator<ModalAction>() {
        @Override
        public ModalAction createFromParcel(final Parcel in) {
            return new ModalAction(in);
        }

        @Override
        public ModalAction[] newArray(final int size) {
            return new ModalAction[size];
        }
    };

    private ModalAction(@NonNull final Parcel in) {
        super(in);

        // Read after the base fields, in the order writeToParcel uses.
        this.modalId = in.readString();
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(modalId);
    }

    //endregion

    @Override
    public final int getActionCode() {
        // Returns the same code 1 for both open and close; callers use getModalType to tell them
        // apart.
        return 1;
    }

}
