/*
 * Storage action for session scope that adds nothing to StorageAction's path and value beyond a
 * check in the programmatic constructor: a "SaveSession" action built through create must carry a
 * non-null value. Instances come from JSON, from create or from a Parcel through CREATOR, and
 * parceling is left to the superclass.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * Action representing a storage action within a user's session.
 */
public final class SessionStorageAction extends StorageAction {

    public SessionStorageAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);
    }

    private SessionStorageAction(final String actionType, final String key, final String value, final Action[] successActions, final Action[] failActions) {
        super(actionType, key, value, successActions, failActions);

        // TextUtils.equals tolerates a null action type, and other types may keep a null value,
        // which resolveValue rejects later.
        if(TextUtils.equals("SaveSession", actionType)) {
            if(value == null) {
                throw new IllegalArgumentException("Expected value to be defined");
            }
        }
    }

    /**
     * Success and fail action arrays are passed as null; for example, create("SaveSession", "k",
     * null) throws IllegalArgumentException.
     */
    public static SessionStorageAction create(final String actionType, final String key, final String value) {
        return new SessionStorageAction(actionType, key, value, null, null);
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private SessionStorageAction(final Parcel in) {
        super(in);
    }

    // CREATOR
    public static final Parcelable.Creator<SessionStorageAction> CREATOR = new Parcelable.Creator<SessionStorageAction>() {
        @Override
        public SessionStorageAction createFromParcel(final Parcel source) {
            return new SessionStorageAction(source);
        }

        @Override
        public SessionStorageAction[] newArray(final int size) {
            return new SessionStorageAction[size];
        }
    };
}
