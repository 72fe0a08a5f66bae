/*
 * Supplies the values of app.favorites.count and app.favorites.isFavourite to bindings. One prefix
 * provider is registered with the data binder. On each resolve it takes the current favourites
 * provider and the binder's bound bindable, and the returned value answers the two paths from
 * them.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;
import com.evrinor.videa.module.core.identity.favourites.FavouritesProvider;

/**
 * The favourites' fields: {@code app.favorites.count} and, for the bound asset,
 * {@code app.favorites.isFavourite}.
 */
public final class BindingFactory
{
    private static final String PREFIX = "app.favorites";

    private BindingFactory()
    {
    }

    /** Registers the reading of the favourites' fields. */
    public static void register()
    {
        DataBinder.register(new PrefixBindingProvider(PREFIX, new BindingResolverFactory.BindingResolver()
        {
            @Override
            public BindingValue resolve(final DataBinder binder, final String field)
            {
                // The provider is looked up on every resolve, so one set up by a later
                // configuration is picked up; when there is none, resolve returns null.
                final FavouritesProvider provider = ConfigManager.getInstance().getFavouritesProvider();
                final Bindable bindable = binder.getState().getBindable();
                // The bound bindable is captured at resolve time; evaluate asks the provider live,
                // but always about that captured bindable.
                return (provider == null) ? null : new BindingValue()
                {
                    @Override
                    public String evaluate(final String path)
                    {
                        switch (path)
                        {
                            case PREFIX + ".count":
                                return String.valueOf(provider.getFavouriteCount());
                            case PREFIX + ".isFavourite":
                                // Anything that is not a CMSAsset, including a null bindable,
                                // gives "false" without asking the editor.
                                return String.valueOf(bindable instanceof CMSAsset && provider.getFavouriteEditor().isFavourite((CMSAsset) bindable));
                            default:
                                // Any other path under the prefix, such as app.favorites.list,
                                // gives null.
                                return null;
                        }
                    }
                };
            }
        }, 0));
    }
}
