package com.evrinor.videa.module.core.identity.authentication;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;

import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;

import java.util.Set;
import java.util.concurrent.Future;

/**
 * An AuthorizationProvider keeps track of authorizations, and can evaluate assets against those
 * authorizations to determine which should be authorized/locked as necessary.
 */

public interface AuthorizationProvider
{
    /**
     * Returns the unique ID of the provider.
     */

    String getProviderId();

    /**
     * Returns a set of Authorizations representing this provider's tracked authorizations.
     */

    Set<Authorization> getAuthorizations();

    /**
     * Asynchronously attempts to authorize the specified {@link CMSAsset}, optionally overriding
     * browsing mode.
     * @param asset The asset to authorize.
     * @param overrideBrowsingMode If the UI is currently in browsing mode, overrideBrowsingMode
     * will force authorization to occur.
     * @return A future that can be run on a different thread to respond to success/failure.
     */

    Future<Boolean> authorizeAsync(@NonNull CMSAsset asset, boolean overrideBrowsingMode);

    /**
     * Asynchronously checks the current authorization state, such that the AuthorizationProvider
     * can report whether or not requests to authorize content should succeed.
     * @param callback The callback to respond on.
     */

    void checkAuthorizationState(@NonNull ValueCallback<Boolean> callback);

    /**
     * An Authorization should be an immutable object containing Strings matching an 'auth' field
     * from each piece of content. AuthorizationProviders should create Authorizations from
     * AuthenticationInfo as appropriate.
     */

    interface Authorization extends Parcelable
    {
        /**
         * Implementations are compared by this value alone in MPXAuthorization, so two
         * authorizations holding the same URL string count as equal. Authorizations must also
         * survive a Parcel round trip, because they extend Parcelable.
         */
        String getUrl();
    }
}
