package com.evrinor.videa.module.core.identity.authentication;

import android.support.annotation.NonNull;

import com.evrinor.commonutilities.JsonUtils;
import com.google.gson.JsonObject;

/**
 * The sign-in that the configuration's {@code "authentication"} asks for: whether a signed-in user
 * is {@code "required"} to enter the app, or to leave the splash ({@code "requiredAtSplash"}).
 */
public final class AuthenticationState
{
    private final boolean required;
    private final boolean requiredAtSplash;
    private boolean signedIn;

    public AuthenticationState(@NonNull final JsonObject json)
    {
        this.required = JsonUtils.optBoolean(json, "required", false);
        this.requiredAtSplash = JsonUtils.optBoolean(json, "requiredAtSplash", this.required);
    }

    public void setSignedIn(final boolean signedIn)
    {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn()
    {
        return this.signedIn;
    }

    /**
     * @param forEntry whether the app is entered straight from its launcher
     * @param forSplash whether the splash is done
     * @return true where the user may go on; false where sign-in is required and missing
     */
    public boolean validate(final boolean forEntry, final boolean forSplash)
    {
        final boolean needed = (forEntry && this.required) || (forSplash && this.requiredAtSplash);
        return !needed || this.signedIn;
    }
}
