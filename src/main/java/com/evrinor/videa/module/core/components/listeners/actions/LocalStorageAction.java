/*
 * Local-storage variant of StorageAction that adds no fields of its own. Key and value storage and
 * parcelling are handled by StorageAction. Instances built through create get an extra check that
 * a "SaveLocal" action carries a value.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class LocalStorageAction extends StorageAction {
    public LocalStorageAction(@NonNull JsonObject data) throws InvalidConfigurationException {
        super(data);
    }

    private LocalStorageAction(@NonNull String actionType, @NonNull String storageKey,
                               @Nullable String value,
                               @Nullable Action[] onSuccess, @Nullable Action[] onFail) {

        super(actionType, storageKey, value, onSuccess, onFail);

        // Runs after super, so StorageAction has already taken the values. A "SaveLocal" action
        // with a null value is rejected, while other action types may pass null. The JSON
        // constructor does not run this check.
        if (TextUtils.equals("SaveLocal", actionType) && value == null) {
            throw new IllegalArgumentException("Expected value to be defined");
        }
    }

    public static LocalStorageAction create(@NonNull String actionType, @NonNull String storageKey,
                                            @Nullable String value) {
        // Builds an action with no success or fail follow-ups. It throws IllegalArgumentException
        // when a "SaveLocal" action has no value.
        return new LocalStorageAction(actionType, storageKey, value, null, null);
    }

    ////////////////////////////////
    // Parcelable Implementation //
    ///////////////////////////////

    public static final Parcelable.Creator<LocalStorageAction> CREATOR = new Parcelable.Creator<LocalStorageAction>() {
        @Override
        public LocalStorageAction createFromParcel(final Parcel in) {
            return new LocalStorageAction(in);
        }

        @Override
        public LocalStorageAction[] newArray(final int size) {
            return new LocalStorageAction[size];
        }
    };

    private LocalStorageAction(@NonNull final Parcel in) {
        // All fields are read by StorageAction; nothing extra is stored here.
        super(in);
    }

}
