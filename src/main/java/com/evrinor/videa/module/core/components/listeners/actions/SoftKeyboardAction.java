/*
 * Carries only the action type from its superclass, and isOpenKeyboard reports whether that type
 * is exactly "OpenSoftKeyboard". With no fields of its own, parceling defers entirely to the
 * superclass.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * Action to control the on-screen (aka soft) keyboard.
 */
public final class SoftKeyboardAction extends Action {

    public SoftKeyboardAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);
    }

    public final boolean isOpenKeyboard() {
        // The comparison is case-sensitive, so any other type, including "opensoftkeyboard",
        // returns false.
        return this.getActionType().equals("OpenSoftKeyboard");
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private SoftKeyboardAction(final Parcel source) {
        super(source);
    }

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SoftKeyboardAction> CREATOR = new Parcelable.Creator<SoftKeyboardAction>() {
        @Override
        public SoftKeyboardAction createFromParcel(final Parcel source) {
            return new SoftKeyboardAction(source);
        }

        @Override
        public SoftKeyboardAction[] newArray(final int size) {
            return new SoftKeyboardAction[size];
        }
    };
}
