package com.evrinor.videa.module.core.identity.authentication.data;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An AuthenticationInfo object represents a user's set of credentials and details for their
 * authentication session. There are several available implementations:<br />
 * • {@link BasicAuthenticationInfo} - provides the user name and MVPD name<br />
 * • {@link JsonAuthenticationInfo} - provides customizable properties for DataBinder<br />
 */

public interface AuthenticationInfo extends Parcelable
{
    /**
     * Should return the user name associated with the user's sign-in.
     */

    @Nullable String getUserName();

    /**
     * Returns the MVPD name associated with the currently authenticated user's sign-in to an
     * identity provider.
     */

    @Nullable String getMvpdName();

    /**
     * Should return the value for the specified 'property' if such associated data exists, or
     * null if no such data exists.
     * @param property The property to retrieve, such as "user.firstName"
     * @return The associated value, or null if no value exists.
     */

    @Nullable String getProperty(@NonNull final String property);
}
