/*
 * Names one target component by id and maps the action type to a numeric visibility mode: 0 for
 * "Expand" and 1 for "Collapse". The target id is read from JSON and parceled after the superclass
 * state, and getVisibilityType throws for any other action type.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * Visibility/Collapsing/Expanding actions.
 */
public final class VisibilityAction extends Action {

    // - INSTANCE VARIABLES -
    /** Id of the target component */
    private final String targetId;

    public VisibilityAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);

        // No try block wraps this read, so any RuntimeException from it propagates unchanged
        // instead of as InvalidConfigurationException.
        this.targetId = JsonUtils.getString(json, "targetId");
    }

    // - VISIBILITY ACTION METHODS -
    public final String getTargetId() {
        return this.targetId;
    }

    /** Returns 0 for an expand action and 1 for a collapse action */
    public final int getVisibilityType() {
        // Matching is case-sensitive, so for example "collapse" falls to the default branch and
        // throws IllegalStateException.
        switch(this.getActionType()) {
            case "Expand":
                return 0;

            case "Collapse":
                return 1;

            default:
                throw new IllegalStateException("Unhandled visibility action type: " + this.getActionType());
        }
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private VisibilityAction(final Parcel in) {
        super(in);

        // The id is read after the superclass state to match the order used in writeToParcel.
        this.targetId = in.readString();
    }

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.targetId);
    }

    // CREATOR
    public static final Parcelable.Creator<VisibilityAction> CREATOR = new Parcelable.Creator<VisibilityAction>() {
        @Override
        public VisibilityAction createFromParcel(final Parcel source) {
            return new VisibilityAction(source);
        }

        @Override
        public VisibilityAction[] newArray(final int size) {
            return new VisibilityAction[size];
        }
    };
}
