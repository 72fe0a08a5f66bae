/*
 * An action with no state beyond what Action reads from its config. Parceling uses only the
 * inherited writeToParcel and super(parcel), so nothing else crosses the parcel.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class RemoveWatchHistoryAction extends Action {
    public RemoveWatchHistoryAction(JsonObject config) throws InvalidConfigurationException {
        //call the super's required constructor
        super(config);
    }

    //region Parcelable implementation
    //CREATOR variable to auto-generate instances from Parcels
    public static final Parcelable.Creator<RemoveWatchHistoryAction> CREATOR = new Parcelable.Creator<RemoveWatchHistoryAction>() {
        /**
         * @see Parcelable.Creator#createFromParcel(Parcel)
         */
        @Override
        public RemoveWatchHistoryAction createFromParcel(Parcel source) {
            return new RemoveWatchHistoryAction(source);
        }

        /**
         * @see Parcelable.Creator#newArray(int)
         */
        @Override
        public RemoveWatchHistoryAction[] newArray(int size) {
            return new RemoveWatchHistoryAction[size];
        }
    };

    /**
     * Has no fields of its own to read, which matches the inherited writeToParcel.
     */
    private RemoveWatchHistoryAction(Parcel parcel) {
        super(parcel);
    }
    //endregion
}
