/*
 * Describes a calendar event parsed from an action's JSON. Title, description, startDate and
 * allDay are read with get() and must be present, while endDate and dateTimeFormat go through
 * JsonUtils.getString. The base Action constructor runs first, so the type and the follow-up
 * actions are parsed before these fields. In Parcel form the six fields follow the base Action
 * fields, and the reading constructor must consume them in the same order that writeToParcel
 * writes them.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * <p>An {@link Action} describing an event to add to the calendar.</p>
 */
public final class AddToCalendarAction extends Action
{
    public AddToCalendarAction(final @NonNull JsonObject actionJson) throws InvalidConfigurationException
    {
        super(actionJson);
        
        // If a required key is missing, get() returns null and the following getAsString or
        // getAsBoolean throws NullPointerException. An object or array where a primitive is
        // expected throws as well. Both are RuntimeExceptions and are rethrown as
        // InvalidConfigurationException.
        try
        {
            title = actionJson.get("title").getAsString();
            description = actionJson.get("description").getAsString();
            startDate = actionJson.get("startDate").getAsString();
            endDate = JsonUtils.getString(actionJson, "endDate");
            dateTimeFormat = JsonUtils.getString(actionJson, "dateTimeFormat");
            allDay = actionJson.get("allDay").getAsBoolean();
        }
        catch(final RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getActionCode()
    {
        // Reports code 1, the same code AuthenticationAction and ChallengeAction use, instead of
        // the base class default of 0.
        return 1;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getDescription()
    {
        return description;
    }

    public final String getStartDate()
    {
        return startDate;
    }

    public final String getEndDate()
    {
        return endDate;
    }

    public final String getDateTimeFormat()
    {
        return dateTimeFormat;
    }

    public final boolean isAllDay()
    {
        return allDay;
    }

    /**
     * {@inheritDoc}
     */
    public static final Creator<AddToCalendarAction> CREATOR = new Creator<AddToCalendarAction>()
    {
        @Override
        public AddToCalendarAction createFromParcel(Parcel in)
        {
            return new AddToCalendarAction(in);
        }

        @Override
        public AddToCalendarAction[] newArray(int size)
        {
            return new AddToCalendarAction[size];
        }
    };

    /**
     * <p>Private constructor to build this object from a {@link Parcel}.</p>
     *
     * @param in the parcel to read from
     */
    private AddToCalendarAction(final @NonNull Parcel in)
    {
        super(in);

        title = in.readString();
        description = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        dateTimeFormat = in.readString();
        // Any nonzero byte reads as true, which matches the 0x1 or 0x0 that writeToParcel writes
        // last.
        allDay = in.readByte() != 0x0;
    }

    /**
     * {@inheritDoc}
     */
    public final void writeToParcel(Parcel out, int flags)
    {
        // Base fields are written first so that the Parcel constructor can call super(in) before
        // it reads these six fields.
        super.writeToParcel(out, flags);

        out.writeString(title);
        out.writeString(description);
        out.writeString(startDate);
        out.writeString(endDate);
        out.writeString(dateTimeFormat);
        out.writeByte((byte) (allDay ? 0x1 : 0x0));
    }

    //Private Members
    private final String title;
    private final String description;
    private final String startDate;
    private final String endDate;
    private final String dateTimeFormat;
    private final boolean allDay;
}
