package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

public final class AnalyticsAction extends Action
{
    //Public Constructor(s)
    public AnalyticsAction(final JsonObject actionJson) throws InvalidConfigurationException
    {
        super(actionJson);

        //Grab the event ID
        try
        {
            // The "event" key is required. If it is missing or not a string, the action fails to
            // build.
            eventId = actionJson.get("event").getAsString();
        }
        catch(final RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * <p>Return the eventId associated with this action.</p>
     *
     * @return the eventId associated with the action.
     */
    public final String getEventId()
    {
        return eventId;
    }

    /**
     * @return a string descriptor for this object
     */
    public final String toString()
    {
        // Adds the event ID to the base description of type and follow-ups.
        return super.toString() + ", mEventId=" + eventId;
    }

    /**
     * {@inheritDoc}
     */
    public static final Creator<AnalyticsAction> CREATOR = new Creator<AnalyticsAction>()
    {
        @Override
        public AnalyticsAction createFromParcel(Parcel in)
        {
            return new AnalyticsAction(in);
        }

        @Override
        public AnalyticsAction[] newArray(int size)
        {
            return new AnalyticsAction[size];
        }
    };

    /**
     * <p>Private constructor to build this object from a {@link Parcel}.</p>
     *
     * @param in the parcel to read from
     */
    private AnalyticsAction(final @NonNull Parcel in)
    {
        super(in);

        // Read after the base fields, matching the order of writeToParcel.
        eventId = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    public final void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        out.writeString(eventId);
    }

    //Private Members
    private final String eventId;
}
