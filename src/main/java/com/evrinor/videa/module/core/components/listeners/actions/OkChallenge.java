/*
 * Challenge action whose only data is a required "value". Each getChallenge call builds a new
 * ChallengeImpl from that value with a null first argument. It reports no challenge type, no
 * challenge key and no next action. The value is parcelled after the base ChallengeAction fields.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.challenges.models.Challenge;
import com.evrinor.videa.module.core.challenges.models.ChallengeImpl;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

/**
 * A simple implementation of a {@link ChallengeAction}
 *
 */
public final class OkChallenge extends ChallengeAction {

    private final String value;

    public OkChallenge(@NonNull final JsonObject data) throws InvalidConfigurationException {
        super(data);

        try {
            // The value is required. A missing key or a non-primitive value fails with a runtime
            // exception that is rethrown as InvalidConfigurationException.
            value = data.get("value").getAsString();
        } catch (final RuntimeException re) {
            throw new InvalidConfigurationException(re);
        }
    }

    @NonNull
    @Override
    public Challenge getChallenge() {
        // Returns a new instance on every call, so two calls never return the same object.
        return createChallenge();
    }

    @Nullable
    @Override
    public final String getChallengeType() {
        return null;
    }

    @Nullable
    @Override
    public final String getChallengeKey() {
        return null;
    }

    @NonNull
    public final ChallengeImpl createChallenge() {
        // The first argument is always null; only the stored value varies.
        return ChallengeImpl.create(null, value);
    }

    @Override
    public final Action getNextAction() {
        // Null means there is no follow-up action after this challenge.
        return null;
    }


    ///////////////////////////////////
    // Parcelable Implementations //
    /////////////////////////////////

    public static final Parcelable.Creator<OkChallenge> CREATOR = new Parcelable.Creator<OkChallenge>() {
        @Override
        public OkChallenge createFromParcel(final Parcel in) {
            return new OkChallenge(in);
        }

        @Override
        public OkChallenge[] newArray(final int size) {
            return new OkChallenge[size];
        }
    };

    private OkChallenge(@NonNull final Parcel in) {
        super(in);

        // Read after the base fields, in the order writeToParcel uses.
        this.value = in.readString();
    }

    @CallSuper
    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(value);
    }
}
