/*
 * Stand-in for the sign-in service, which cannot be had here. It keeps its accounts in memory:
 * a registration adds one, a sign-in must match one, a password reset must name one's email, and
 * updating the user's data or switching profile needs a signed-in user.
 */
package com.evrinor.videa.stubs.signin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInIdentityProvider
{
    private static final StandInIdentityProvider INSTANCE = new StandInIdentityProvider();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    @Nullable private volatile Account signedIn;

    private StandInIdentityProvider()
    {
    }

    @NonNull
    public static StandInIdentityProvider getInstance()
    {
        return INSTANCE;
    }

    /** Registers an account; false where the username is taken or a field is missing. */
    public boolean register(final String username, final String password, @Nullable final String email, @Nullable final String displayName)
    {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || this.accounts.containsKey(username))
        {
            return false;
        }
        this.accounts.put(username, new Account(password, email, displayName));
        return true;
    }

    /** Signs in; false where no account has the username and password. */
    public boolean login(final String username, final String password)
    {
        final Account account = (username != null) ? this.accounts.get(username) : null;
        this.signedIn = (account != null && account.password.equals(password)) ? account : null;
        return this.signedIn != null;
    }

    /** Sends a reset mail; false where no account has the email. */
    public boolean resetPassword(@Nullable final String email)
    {
        for (final Account account : this.accounts.values())
        {
            if (email != null && email.equals(account.email))
            {
                return true;
            }
        }
        return false;
    }

    /** Stores the signed-in user's private data; false where nobody is signed in. */
    public boolean updateUser(@Nullable final JsonObject data)
    {
        final Account account = this.signedIn;
        if (account == null || data == null)
        {
            return false;
        }
        account.data = data;
        return true;
    }

    /** Switches the signed-in user's profile; false where nobody is signed in. */
    public boolean switchProfile()
    {
        final Account account = this.signedIn;
        if (account == null)
        {
            return false;
        }
        account.profile++;
        return true;
    }

    public boolean isSignedIn()
    {
        return this.signedIn != null;
    }

    private static final class Account
    {
        private final String password;
        @Nullable private final String email;
        @Nullable private final String displayName;
        @Nullable private JsonObject data;
        private int profile;

        Account(final String password, @Nullable final String email, @Nullable final String displayName)
        {
            this.password = password;
            this.email = email;
            this.displayName = displayName;
        }
    }
}
