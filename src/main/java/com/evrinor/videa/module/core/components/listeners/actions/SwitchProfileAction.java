/*
 * Carries no data of its own beyond what the superclass reads from JSON or a Parcel, so its type
 * alone identifies the request. The constructors and writeToParcel only delegate to the
 * superclass, and CREATOR rebuilds an instance from a Parcel.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * Action to switch the user's active profile.
 */
public final class SwitchProfileAction extends Action {

    public SwitchProfileAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private SwitchProfileAction(final Parcel source) {
        super(source);
    }

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Adding a field means writing it here after the superclass and reading it in the Parcel
        // constructor in the same order.
        super.writeToParcel(dest, flags);
    }

    // CREATOR
    public static final Parcelable.Creator<SwitchProfileAction> CREATOR = new Parcelable.Creator<SwitchProfileAction>() {
        @Override
        public SwitchProfileAction createFromParcel(final Parcel source) {
            return new SwitchProfileAction(source);
        }

        @Override
        public SwitchProfileAction[] newArray(final int size) {
            return new SwitchProfileAction[size];
        }
    };
}
