package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * Action that names a screen timer to start, identified by a required timerId.
 */
public final class ScreenTimerStartAction extends Action {
    //region Fields
    private final String timerId;
    //endregion

    public ScreenTimerStartAction(JsonObject config) throws InvalidConfigurationException {
        //must call related super constructor
        super(config);

        //get the timer ID
        final String timerId = JsonUtils.getString
            (config, "timerId");
        // Rejects a missing or empty timerId at config time, so configured instances always have
        // one. The parcel constructor reads it back without this check.
        if(TextUtils.isEmpty(timerId)) {
            throw new InvalidConfigurationException("Field timerId cannot be null or empty.");
        }
        this.timerId = timerId;
    }

    //region Accessors
    /**
     * Returns the String identifier of the timer.
     */
    public final String getTimerId() {
        return this.timerId;
    }
    //endregion

    //region Parcelable implementation
    //CREATOR variable to auto-generate instances from Parcels
    public static final Parcelable.Creator<ScreenTimerStartAction> CREATOR = new Parcelable.Creator<ScreenTimerStartAction>() {
        @Override
        public final ScreenTimerStartAction createFromParcel(Parcel parcel) {
            return new ScreenTimerStartAction(parcel);
        }

        @Override
        public final ScreenTimerStartAction[] newArray(int size) {
            return new ScreenTimerStartAction[size];
        }
    };

    private ScreenTimerStartAction(Parcel parcel) {
        super(parcel);

        //parse the timer ID from the parcel
        this.timerId = parcel.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base-class fields; the parcel constructor reads it in that same
        // position.
        dest.writeString(this.timerId);
    }
    //endregion
}
