package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.challenges.models.Challenge;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * <p>An action base-class that is used to encapsulate the need to challenge the user with a specific set of questions or
 * checks before a follow-up action is run.</p>
 */
public abstract class ChallengeAction<T extends Challenge> extends Action
{
    protected ChallengeAction(final JsonObject actionDescription) throws InvalidConfigurationException
    {
        super(actionDescription);
    }

    /**
     * Subclasses must read their own fields after this call, in the order they write them.
     */
    protected ChallengeAction(final Parcel in)
    {
        super(in);
    }

    /**
     * @return The next {@link Action} that should be executed once the challenge has been verified.
     */
    @Nullable
    public abstract Action getNextAction();

    /**
     * @return a {@link String} indicating the type of this challenge.
     */
    @NonNull
    public abstract String getChallengeType();

    /**
     * @return a String that is used to uniquely identify this type of Challenge.
     */
    public abstract String getChallengeKey();

    /**
     * @return the {@link Challenge} for this action.
     */
    @Nullable
    public abstract T getChallenge();

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getActionCode()
    {
        // Final, so every challenge action reports code 1 and subclasses cannot change it.
        return 1;
    }
}
