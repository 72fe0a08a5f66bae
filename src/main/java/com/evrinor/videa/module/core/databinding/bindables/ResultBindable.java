/*
 * Answers app.user.signedIn from the current configuration's authentication state. The resolver
 * always returns a value, and that value reads the state on every evaluate, so the answer follows
 * sign-in changes without a new resolve.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;
import com.evrinor.videa.module.core.identity.authentication.AuthenticationState;

/** The result of signing in: {@code app.user.signedIn}. */
public final class ResultBindable
{
    private static final String PREFIX = "app.user";

    private ResultBindable()
    {
    }

    /** Registers the reading of the sign-in result. */
    public static void register()
    {
        DataBinder.register(new PrefixBindingProvider(PREFIX, new BindingResolverFactory.BindingResolver()
        {
            @Override
            public BindingValue resolve(final DataBinder binder, final String field)
            {
                return new BindingValue()
                {
                    @Override
                    public String evaluate(final String path)
                    {
                        final AuthenticationState state = ConfigManager.getConfig().getAuthenticationState();
                        // Only the exact path app.user.signedIn has a value; a missing state
                        // counts as "false" rather than null, and any other path gives null.
                        return (PREFIX + ".signedIn").equals(path) ? String.valueOf(state != null && state.isSignedIn()) : null;
                    }
                };
            }
        }, 0));
    }
}
