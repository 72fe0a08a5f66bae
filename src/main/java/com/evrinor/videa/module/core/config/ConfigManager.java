package com.evrinor.videa.module.core.config;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.cms.provider.CmsProvider;
import com.evrinor.videa.module.core.components.listeners.actions.PlaybackAction;
import com.evrinor.videa.module.core.events.SearchListener;
import com.evrinor.videa.module.core.search.SearchProvider;
import com.google.gson.JsonArray;
import com.evrinor.videa.module.core.components.groups.screens.ScreenComponent;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.identity.favourites.FavouritesProvider;
import com.evrinor.videa.module.core.identity.favourites.LocalFavouritesProvider;
import com.evrinor.videa.module.core.identity.watchhistory.LocalWatchHistoryProvider;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.module.core.databinding.bindables.BindingHub;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the loaded configuration: the app configuration it is, the UI configurations and the one
 * in use, and whether the app started offline.
 */
public final class ConfigManager extends AppConfig
{
    private static final String TAG = Logger.getTag(ConfigManager.class);
    private static final String CACHE_FILE = "config.json";
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final OfflineState offlineState = new OfflineState();
    private final Map<String, CmsProvider> cmsProviders = new LinkedHashMap<>();
    @Nullable private volatile FavouritesProvider favouritesProvider;
    @Nullable private volatile WatchHistoryProvider watchHistoryProvider;
    private final Map<String, UIConfig> uiConfigs = new LinkedHashMap<>();
    @Nullable private volatile UIConfig currentConfig;
    private volatile boolean configured;

    private ConfigManager()
    {
    }

    @NonNull
    public static ConfigManager getInstance()
    {
        return INSTANCE;
    }

    /** The current app configuration. */
    @NonNull
    public static AppConfig getConfig()
    {
        return INSTANCE;
    }

    /** Whether the configuration in use was read from the cache because the network was not there. */
    @NonNull
    public static OfflineState getOfflineState()
    {
        return INSTANCE.offlineState;
    }

    /** The UI configuration in use. */
    @Nullable
    public static UIConfig getCurrentConfig()
    {
        return INSTANCE.currentConfig;
    }

    /** Where UI configurations and collections are looked up. */
    @NonNull
    public static ConfigManager getRegistry()
    {
        return INSTANCE;
    }

    /** Where the UI configuration in use is chosen. */
    @NonNull
    public static ConfigManager getConfigSession()
    {
        return INSTANCE;
    }

    /** Where binding changes are watched. */
    @NonNull
    public static BindingHub getBindingManager()
    {
        return BindingHub.getInstance();
    }

    /** How the app searches. */
    @NonNull
    public static SearchConfig getSearchConfig()
    {
        return new SearchConfig(JsonUtils.getJsonObject(INSTANCE.json, "search"));
    }

    /** Whether a configuration is loaded. */
    public boolean isConfigured()
    {
        return this.configured;
    }

    /** Whether a configuration is loaded and in use, with a UI configuration chosen. */
    public boolean isInitialized()
    {
        return this.configured && this.currentConfig != null;
    }

    /**
     * Takes in a loaded configuration, and keeps its text for offline starts when it came from the
     * network.
     *
     * @throws InvalidConfigurationException where it has no valid UI configuration
     */
    synchronized void load(@NonNull final Application application, @NonNull final String text, final boolean offline) throws InvalidConfigurationException
    {
        final JsonObject json;
        final Map<String, UIConfig> configs = new LinkedHashMap<>();
        try
        {
            json = new JsonParser().parse(text).getAsJsonObject();
            for (final JsonElement element : json.getAsJsonArray("uiConfigs"))
            {
                final UIConfig config = new UIConfig(element.getAsJsonObject());
                configs.put(config.getId(), config);
            }
        }
        catch (final RuntimeException e)
        {
            throw new InvalidConfigurationException("Malformed configuration", e);
        }
        if (configs.isEmpty())
        {
            throw new InvalidConfigurationException("The configuration has no UI configuration");
        }
        final Map<String, CmsProvider> providers = new LinkedHashMap<>();
        final JsonObject cms = JsonUtils.getJsonObject(json, "cms");
        if (cms != null)
        {
            for (final Map.Entry<String, JsonElement> entry : cms.entrySet())
            {
                providers.put(entry.getKey(), new CmsProvider(entry.getKey(), entry.getValue().getAsJsonObject()));
            }
        }
        final JsonObject favourites = JsonUtils.getJsonObject(json, "favourites");
        final FavouritesProvider favouritesProvider = (favourites != null) ? new LocalFavouritesProvider(favourites) : null;
        if (favouritesProvider != null)
        {
            favouritesProvider.load(application);
        }
        final JsonObject watchHistory = JsonUtils.getJsonObject(json, "watchHistory");
        final WatchHistoryProvider watchHistoryProvider = (watchHistory != null) ? new LocalWatchHistoryProvider(application, watchHistory) : null;
        if (watchHistoryProvider != null)
        {
            watchHistoryProvider.load(application);
        }
        this.apply(application, json);
        this.uiConfigs.clear();
        this.uiConfigs.putAll(configs);
        this.cmsProviders.clear();
        this.cmsProviders.putAll(providers);
        this.favouritesProvider = favouritesProvider;
        this.watchHistoryProvider = watchHistoryProvider;
        final String defaultId = JsonUtils.getString(this.getSettingsJson(), "defaultUiConfig");
        this.currentConfig = configs.containsKey(defaultId) ? configs.get(defaultId) : configs.values().iterator().next();
        this.offlineState.offline = offline;
        this.configured = true;
        if (!offline)
        {
            writeCache(application, text);
        }
    }

    @Nullable
    static String readCache(@NonNull final Context context)
    {
        try
        {
            final File file = cacheFile(context);
            return file.exists() ? ConfigLoader.readText(new FileInputStream(file)) : null;
        }
        catch (final Exception e)
        {
            Logger.error(TAG, "Failed to read the cached configuration", e);
            return null;
        }
    }

    private static void writeCache(final Context context, final String text)
    {
        try
        {
            final OutputStream out = new FileOutputStream(cacheFile(context));
            out.write(text.getBytes("UTF-8"));
            out.close();
        }
        catch (final Exception e)
        {
            Logger.error(TAG, "Failed to cache the configuration", e);
        }
    }

    private static File cacheFile(final Context context)
    {
        return new File(context.getFilesDir(), CACHE_FILE);
    }

    /** Forgets the loaded configuration, so that the next start loads it again. */
    public synchronized void reset(@NonNull final Application application)
    {
        this.configured = false;
        this.currentConfig = null;
        this.offlineState.offline = false;
        this.uiConfigs.clear();
        this.cmsProviders.clear();
        this.favouritesProvider = null;
        final WatchHistoryProvider watchHistory = this.watchHistoryProvider;
        if (watchHistory != null)
        {
            watchHistory.release(application);
        }
        this.watchHistoryProvider = null;
        this.clear();
    }

    /** Forgets the loaded configuration and its cached copy, so that the next load fetches it anew. */
    public synchronized void reload(@NonNull final Application application)
    {
        this.reset(application);
        cacheFile(application).delete();
    }

    /** The CMS of the given type, or null where it is not configured. */
    @Nullable
    public CmsProvider getCmsProvider(@Nullable final String type)
    {
        return (type != null) ? this.cmsProviders.get(type) : null;
    }

    /** The configured favourites, or null. */
    @Nullable
    public FavouritesProvider getFavouritesProvider()
    {
        return this.favouritesProvider;
    }

    /** The configured watch history, or null. */
    @Nullable
    public WatchHistoryProvider getWatchHistoryProvider()
    {
        return this.watchHistoryProvider;
    }

    /** The UI configuration with the given name, or null. */
    @Nullable
    public UIConfig findByName(@Nullable final String name)
    {
        for (final UIConfig config : this.uiConfigs.values())
        {
            if (name != null && name.equalsIgnoreCase(config.getName()))
            {
                return config;
            }
        }
        return null;
    }

    /** The UI configuration with the given id, or null. */
    @Nullable
    public UIConfig getById(@Nullable final String id)
    {
        return this.uiConfigs.get(id);
    }

    /** Makes the UI configuration with the given id the one in use. */
    public void select(@NonNull final String configId)
    {
        final UIConfig config = this.uiConfigs.get(configId);
        if (config == null)
        {
            Logger.error(TAG, "No UI configuration with id " + configId);
            return;
        }
        this.currentConfig = config;
    }

    /**
     * Builds the screen with the given id, bound to the data, with the options; null where it
     * cannot be built.
     */
    @Nullable
    public ScreenComponent createScreen(@NonNull final String screenId, @Nullable final Bindable options, @Nullable final Bindable bindable)
    {
        final JsonObject screen = JsonUtils.getJsonObject(JsonUtils.getJsonObject(this.json, "screens"), screenId);
        try
        {
            if (screen == null)
            {
                throw new InvalidConfigurationException("No screen with id " + screenId);
            }
            return new ScreenComponent(screenId, screen, options, bindable);
        }
        catch (final InvalidConfigurationException e)
        {
            Logger.error(TAG, "Failed to build screen " + screenId, e);
            return null;
        }
    }

    /** The defaults of the player configured with the id, or null. */
    @Nullable
    public PlaybackAction.Defaults getPlayerDefaults(@Nullable final String playerId)
    {
        final JsonArray players = JsonUtils.getJsonArray(this.json, "players");
        for (int i = 0; playerId != null && players != null && i < players.size(); i++)
        {
            if (playerId.equals(JsonUtils.getString(players.get(i).getAsJsonObject(), "id")))
            {
                try
                {
                    return new PlaybackAction.Defaults(players.get(i).getAsJsonObject());
                }
                catch (final InvalidConfigurationException e)
                {
                    Logger.error(TAG, "Invalid player defaults: " + playerId, e);
                }
            }
        }
        return null;
    }

    /** The title of the screen with the given id, or null. */
    @Nullable
    public String getScreenTitle(@Nullable final String screenId)
    {
        final JsonObject screens = JsonUtils.getJsonObject(this.json, "screens");
        return JsonUtils.getString(JsonUtils.getJsonObject(screens, screenId), "title");
    }

    public int getPrimaryColor(@NonNull final Context context)
    {
        return this.getColor(context, "primaryColor", R.color.colorPrimary);
    }

    /** The colour of the spinners shown while content loads. */
    public int getLoadingColor(@NonNull final Context context)
    {
        return this.getColor(context, "loadingColor", R.color.colorAccent);
    }

    /** The configuration's search, and what hears searches. */
    public static final class SearchConfig
    {
        @Nullable private final JsonObject json;

        SearchConfig(@Nullable final JsonObject json)
        {
            this.json = json;
        }

        /** The search, or null where the configuration has none. */
        @Nullable
        public SearchProvider getSearchProvider()
        {
            return (this.json != null) ? new SearchProvider(this.json) : null;
        }

        /** What hears searches, or null. */
        @Nullable
        public SearchListener getSearchListener()
        {
            return null;
        }
    }

    /** Whether the app runs on a configuration read offline. */
    public static final class OfflineState
    {
        private volatile boolean offline;

        public boolean isOffline()
        {
            return this.offline;
        }
    }
}
