/*
 * Links the watch-history and favourites providers to binding refresh. register adds one listener
 * to the delegation registry. Each time a configuration loads, that listener asks the config
 * manager for the current providers and subscribes to them. After that, every committed, deleted
 * or cleared history entry notifies the hub under app.watchHistory, and every favourites reset,
 * addition or removal notifies it under app.favorites. A provider the config manager does not
 * supply is skipped.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import android.app.Application;

import com.evrinor.videa.module.core.config.AppConfig;
import com.evrinor.videa.module.core.config.ConfigLoader;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.ModuleDelegate;
import com.evrinor.videa.module.core.identity.favourites.FavouritesProvider;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryManager;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;

/**
 * Tells bindings of changes of the watch history ({@code app.watchHistory}, and the session's
 * list) and of the favourites ({@code app.favorites}) of each configuration loaded.
 */
public final class BindingDispatcher
{
    private BindingDispatcher()
    {
    }

    /** Starts dispatching the providers' changes once a configuration loads. */
    public static void register()
    {
        // Nothing is subscribed at registration; the providers are read only when a configuration
        // loads.
        DelegationRegistry.getInstance().addListener(new ModuleDelegate.ModuleDelegateListener()
        {
            @Override
            public void onConfigLoaded(final Application app, final AppConfig config, final ConfigLoader.ConfigLoadListener statusListener)
            {
                // Each load subscribes to whichever provider is current at that moment; listeners
                // added on an earlier load are not removed here.
                final WatchHistoryProvider watchHistory = ConfigManager.getInstance().getWatchHistoryProvider();
                if (watchHistory != null)
                {
                    // The watch history manager is subscribed before the hub notifier, so it
                    // receives the same entry events.
                    watchHistory.addListener(WatchHistoryManager.getInstance());
                    watchHistory.addListener(new WatchHistoryProvider.WatchHistoryListener()
                    {
                        @Override
                        public void onWatchHistoryEntryCommitted(final WatchHistoryProvider.WatchHistoryEntry entry)
                        {
                            // The hub matches watches by substring, so a binding text such as
                            // app.watchHistory.progress is also told, whichever entry changed.
                            BindingHub.getInstance().notifyChanged("app.watchHistory");
                        }

                        @Override
                        public void onWatchHistoryEntryDeleted(final String assetUid)
                        {
                            BindingHub.getInstance().notifyChanged("app.watchHistory");
                        }

                        @Override
                        public void onWatchHistoryCleared()
                        {
                            BindingHub.getInstance().notifyChanged("app.watchHistory");
                        }
                    });
                }
                final FavouritesProvider favourites = ConfigManager.getInstance().getFavouritesProvider();
                if (favourites != null)
                {
                    favourites.addListener(new FavouritesProvider.FavouritesListener()
                    {
                        @Override
                        public void onFavouritesReset()
                        {
                            // Texts naming app.favorites.count or app.favorites.isFavourite both
                            // contain app.favorites, so all of them refresh on any reset, addition
                            // or removal.
                            BindingHub.getInstance().notifyChanged("app.favorites");
                        }

                        @Override
                        public void onFavouriteAdded(final FavouritesProvider.Favourite favourite)
                        {
                            BindingHub.getInstance().notifyChanged("app.favorites");
                        }

                        @Override
                        public void onFavouriteRemoved(final FavouritesProvider.Favourite favourite)
                        {
                            BindingHub.getInstance().notifyChanged("app.favorites");
                        }
                    });
                }
            }
        });
    }
}
