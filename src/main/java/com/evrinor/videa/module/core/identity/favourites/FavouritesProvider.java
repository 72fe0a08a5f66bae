/*
 * Serves as the base for config-driven favourites sources. Subclasses supply counts, a resolver
 * factory, an editor and an initialize step, while this class keeps the listener set and delivers
 * change events. load runs initialize and records its result as the initialized state. Each notify
 * method hands a task to HandlerHelper.execute; that task locks the listener set, walks it, and
 * posts a separate runnable per listener through HandlerHelper.post to invoke the callback.
 * Listeners are added under the same lock, and no removal method appears here.
 */
package com.evrinor.videa.module.core.identity.favourites;

import android.app.Application;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.config.ConfigProvider;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilter;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

public abstract class FavouritesProvider extends ConfigProvider<JsonObject>
{
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and delivery order follows set
     * iteration, not registration order; guarded by its own monitor.
     */
    private final Set<FavouritesListener> listeners = new HashSet<>();

    public FavouritesProvider(JsonObject config)
    {
        super(config);
    }

    @Override
    public final boolean load(Application application)
    {
        // The subclass result is stored through setInitialized, and the return value reads that
        // flag back.
        this.setInitialized(this.initialize(application));

        return this.isInitialized();
    }

    public final void addListener(@NonNull FavouritesListener listener)
    {
        synchronized (this.listeners)
        {
            this.listeners.add(listener);
        }
    }

    public abstract long getFavouriteCount();

    public abstract long getCountForGroup(String group);

    public abstract BindableResolver createBindableResolver(@NonNull JsonObject resolverConfig, @Nullable BindableFilter globalFilter, @Nullable BindableFilter elementFilter) throws InvalidConfigurationException;

    protected abstract boolean initialize(Application application);

    @Nullable
    public abstract FavouriteEditor<? extends Favourite> getFavouriteEditor();

    /**
     * Tells listeners that the whole favourites set changed rather than a single item, for example
     * when a removal cannot name the stored favourite.
     */
    protected final void notifyFavouritesReset()
    {
        HandlerHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The lock covers only the posting loop, not the callbacks, which run later from
                // their own posted runnables; an addListener during the loop waits instead of
                // modifying the set mid-iteration.
                synchronized (FavouritesProvider.this.listeners)
                {
                    for (final FavouritesListener listener : FavouritesProvider.this.listeners)
                    {
                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The listener is captured as a final loop variable, so each
                                // posted runnable calls its own listener.
                                listener.onFavouritesReset();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same dispatch path as notifyFavouritesReset; the favourite is captured and passed unchanged
     * to every listener.
     */
    protected final void notifyFavouriteAdded(@NonNull final Favourite favourite)
    {
        HandlerHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (FavouritesProvider.this.listeners)
                {
                    for (final FavouritesListener listener : FavouritesProvider.this.listeners)
                    {
                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onFavouriteAdded(favourite);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same dispatch path again, carrying the removed favourite.
     */
    protected final void notifyFavouriteRemoved(@NonNull final Favourite favourite)
    {
        HandlerHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (FavouritesProvider.this.listeners)
                {
                    for (final FavouritesListener listener : FavouritesProvider.this.listeners)
                    {
                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onFavouriteRemoved(favourite);
                            }
                        });
                    }
                }
            }
        });
    }

    //Favorite item interface. This must be a parcelable object
    public interface Favourite extends Parcelable
    {
    }

    /**
     * Each event reaches each listener through its own HandlerHelper.post call.
     */
    public interface FavouritesListener
    {
        void onFavouritesReset();

        void onFavouriteAdded(Favourite favourite);

        void onFavouriteRemoved(Favourite favourite);
    }

    //interface for manipulating favourites
    public interface FavouriteEditor<T extends Favourite>
    {
        /**
         * Returns the created favourite, or null when it was not added; notify decides whether
         * listeners hear about it.
         */
        @Nullable
        T addFavourite(@NonNull CMSAsset asset, @Nullable String group, boolean notify);

        boolean removeFavourite(@NonNull CMSAsset asset, @Nullable String group, boolean notify);

        boolean isFavourite(@NonNull CMSAsset asset);
    }
}
