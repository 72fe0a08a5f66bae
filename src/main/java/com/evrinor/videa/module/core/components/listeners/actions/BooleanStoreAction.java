package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * <p>An action that describes a boolean value to store for the application.</p>
 */
public final class BooleanStoreAction extends Action
{
    //Private Members
    private final String path;
    private final String group;
    private final boolean value;

    /**
     * <p>Create an Action with the specified object.</p>
     *
     * @param actionDescription The JSON description of this action
     * @throws InvalidConfigurationException if the action JSON could not be parsed
     */
    public BooleanStoreAction(final @NonNull JsonObject actionDescription) throws InvalidConfigurationException
    {
        super(actionDescription);

        try
        {
            // path and value are required. group is optional and may stay null.
            path = actionDescription.get("path").getAsString();
            group = JsonUtils.getString(actionDescription, "group");
            value = actionDescription.get("value").getAsBoolean();
        }
        catch(final RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * Used by create. The type is fixed to "SaveBoolean" instead of being read from JSON.
     */
    private BooleanStoreAction(final String path, final String group, final boolean value,
            final Action[] successActions, final Action[] failActions)
    {
        super("SaveBoolean", successActions, failActions);

        this.path = path;
        this.group = group;
        this.value = value;
    }

    public final String getPath()
    {
        return path;
    }

    public final String getGroup()
    {
        return group;
    }

    public final boolean getValue()
    {
        return value;
    }

    /**
     * @return a string descriptor for this object
     */
    @Override
    public String toString()
    {
        return super.toString() + ", mPath=" + path + ", mGroup=" + group + ", mValue=" + value;
    }

    /**
     * <p>Create an instance of this {@link Action} with some parameters and no follow-up actions</p>
     *
     * @param path the path to save the value to
     * @param group the group parameter
     * @param value the boolean value to save
     * @return a new instance of this Action type
     */
    public static BooleanStoreAction create(final @NonNull String path, final @Nullable String group, final boolean value)
    {
        // Builds an action with no follow-ups, so hasFollowUpActions is false.
        return new BooleanStoreAction(path, group, value, null, null);
    }

    /**
     * {@inheritDoc}
     */
    public static final Creator<BooleanStoreAction> CREATOR = new Creator<BooleanStoreAction>()
    {
        @Override
        public BooleanStoreAction createFromParcel(Parcel in)
        {
            return new BooleanStoreAction(in);
        }

        @Override
        public BooleanStoreAction[] newArray(int size)
        {
            return new BooleanStoreAction[size];
        }
    };

    /**
     * <p>Private constructor to build this object from a {@link Parcel}.</p>
     *
     * @param in the parcel to read from
     */
    private BooleanStoreAction(final @NonNull Parcel in)
    {
        super(in);

        path = in.readString();
        group = in.readString();
        // Only a byte of exactly 1 reads as true. writeToParcel writes only 0 or 1, so values
        // survive the round trip.
        value = in.readByte() == 0x1;
    }

    /**
     * {@inheritDoc}
     */
    public final void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        // Written after the base fields, in the order the Parcel constructor reads them.
        out.writeString(path);
        out.writeString(group);
        out.writeByte((byte) (value ? 0x1 : 0x0));
    }
}
