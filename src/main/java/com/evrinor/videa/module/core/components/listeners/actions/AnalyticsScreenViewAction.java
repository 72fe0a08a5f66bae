package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class AnalyticsScreenViewAction extends Action
{
    public AnalyticsScreenViewAction(final @NonNull JsonObject actionJson) throws InvalidConfigurationException
    {
        super(actionJson);

        //Grab the screen ID
        try
        {
            // The "screenId" key is required. If it is missing or not a string, the action fails
            // to build.
            screenId = actionJson.get("screenId").getAsString();
        }
        catch(final RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * <p>Return the screenId associated with this action.</p>
     *
     * @return the screenId associated with the action.
     */
    public final String getScreenId()
    {
        return screenId;
    }

    /**
     * {@inheritDoc}
     */
    public static final Creator<AnalyticsScreenViewAction> CREATOR = new Creator<AnalyticsScreenViewAction>()
    {
        @Override
        public AnalyticsScreenViewAction createFromParcel(Parcel in)
        {
            return new AnalyticsScreenViewAction(in);
        }

        @Override
        public AnalyticsScreenViewAction[] newArray(int size)
        {
            return new AnalyticsScreenViewAction[size];
        }
    };

    /**
     * <p>Private constructor to build this object from a {@link Parcel}.</p>
     *
     * @param in the parcel to read from
     */
    private AnalyticsScreenViewAction(final @NonNull Parcel in)
    {
        super(in);

        // Read after the base fields, matching the order of writeToParcel. toString is not
        // overridden, so the screen ID does not appear in log output.
        screenId = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    public final void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        out.writeString(screenId);
    }

    //Private Members
    private final String screenId;
}
