/*
 * Back-navigation action that carries nothing beyond the base Action fields. It reports code 2
 * like NavigationAction, and its parcel form is exactly the base Action's.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class NavigationBackAction extends Action {

    public NavigationBackAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);
    }

    @Override
    public final int getActionCode() {
        // Returns the same code 2 as NavigationAction and LinkAction.
        return 2;
    }


    ///////////////////////////////////
    // Parcelable Implementations //
    /////////////////////////////////

    public static final Parcelable.Creator<NavigationBackAction> CREATOR = new Parcelable.Creator<NavigationBackAction>() {
        @Override
        public NavigationBackAction createFromParcel(Parcel in) {
            return new NavigationBackAction(in);
        }

        @Override
        public NavigationBackAction[] newArray(int size) {
            return new NavigationBackAction[size];
        }
    };

    private NavigationBackAction(@NonNull Parcel in) {
        // Nothing more to read. Any field added later needs a writeToParcel override that writes
        // in the same order.
        super(in);
    }
}
