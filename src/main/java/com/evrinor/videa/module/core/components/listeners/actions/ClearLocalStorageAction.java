package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * <p>An action to clear the local storage for the application.</p>
 */
public final class ClearLocalStorageAction extends Action
{
    /**
     * <p>Create an Action with the specified object.</p>
     *
     * @param actionDescription The JSON description of this action
     * @throws InvalidConfigurationException if the action JSON could not be parsed
     */
    public ClearLocalStorageAction(final @NonNull JsonObject actionDescription) throws InvalidConfigurationException
    {
        // Adds no fields. The type and follow-ups come from the base constructor.
        super(actionDescription);
    }

    /**
     * {@inheritDoc}
     */
    public static final Creator<ClearLocalStorageAction> CREATOR = new Creator<ClearLocalStorageAction>()
    {
        @Override
        public ClearLocalStorageAction createFromParcel(Parcel in)
        {
            return new ClearLocalStorageAction(in);
        }

        @Override
        public ClearLocalStorageAction[] newArray(int size)
        {
            return new ClearLocalStorageAction[size];
        }
    };

    /**
     * <p>Private constructor to build this object from a {@link Parcel}.</p>
     *
     * @param in the parcel to read from
     */
    private ClearLocalStorageAction(final @NonNull Parcel in)
    {
        // Nothing to read beyond the base fields, matching the inherited writeToParcel.
        super(in);
    }
}
