/*
 * Maps each configuration "type" name to a resolver class and builds a resolver by calling that
 * class's (JsonObject, BindableFilter, BindableFilter) constructor reflectively; "Favourites" goes
 * to the configured favourites provider instead. createDelegate parses both filters from the same
 * JSON and hands them to createResolver. The intent methods choose where the app opens. The
 * startup intent goes to the edition selector when AppConstants.EDITION_SELECTOR is set, else to
 * ConfigParseActivity. A launch intent always goes to ConfigParseActivity with a config location,
 * and the entry intent comes from IntentFactory. One shared instance holds the map, filled once by
 * the private constructor.
 */
package com.evrinor.videa.module.core.bundled.delegates.defaults;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.generation.BaseBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilter;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.DatabaseTableUIDBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.IAPBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.NestedModelBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.OfflineBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.ReferenceBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.RemoteBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.SessionWatchHistoryUIDBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.StaticCollectionBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.WatchHistoryUIDBindableResolver;
import com.evrinor.videa.module.core.delegation.Delegate;
import com.evrinor.videa.module.core.delegation.IntentFactory;
import com.evrinor.videa.module.core.delegation.ModuleDelegate;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.evrinor.videa.module.core.identity.favourites.FavouritesProvider;
import com.evrinor.videa.module.core.permissions.Explanation;
import com.evrinor.videa.module.core.permissions.Permission;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The core's defaults: the collections that configurations name by {@code "type"}, and the start
 * of the app, at the splash until it is configured, then at the UI configuration's screen activity.
 */
public final class DefaultDelegate implements Delegate, ModuleDelegate.IntentDelegate, ModuleDelegate.EditionLauncher
{
    /** The edition selector module's activity, where the build starts at it. */
    private static final String EDITION_SELECTOR_ACTIVITY = "com.evrinor.videa.module.configselector.activities.EditionConfigSelectorActivity";
    /**
     * Built when the class loads, so the map is already filled for every caller of getInstance.
     */
    private static final DefaultDelegate INSTANCE = new DefaultDelegate();
    private static final String EXTRAS_KEY = "DefaultDelegate.EXTRAS";

    /**
     * Keyed by the configuration's "type" string; a null value marks a type that has no class of
     * its own and is either built by a provider or rejected.
     */
    private final Map<String, Class<? extends BindableResolver>> collections = new HashMap<>();

    private DefaultDelegate()
    {
        this.collections.put("Remote", RemoteBindableResolver.class);
        this.collections.put("Static", StaticCollectionBindableResolver.class);
        this.collections.put("NestedModel", NestedModelBindableResolver.class);
        this.collections.put("Reference", ReferenceBindableResolver.class);
        this.collections.put("DatabaseUID", DatabaseTableUIDBindableResolver.class);
        this.collections.put("WatchHistory", WatchHistoryUIDBindableResolver.class);
        this.collections.put("SessionWatchHistory", SessionWatchHistoryUIDBindableResolver.class);
        this.collections.put("Offline", OfflineBindableResolver.class);
        this.collections.put("IAP", IAPBindableResolver.class);
        // Made by the configured favourites provider.
        this.collections.put("Favourites", null);
    }

    @NonNull
    public static DefaultDelegate getInstance()
    {
        return INSTANCE;
    }

    @Override
    public Set<String> getDelegateTypes()
    {
        // Returns the map's live key view, so "Favourites" is listed even when no favourites
        // provider is configured.
        return this.collections.keySet();
    }

    @Override
    public Object createDelegate(final String type, final JsonObject json) throws InvalidConfigurationException
    {
        // The type argument is not used here; createResolver takes the type from the JSON's own
        // "type" field instead.
        return this.createResolver(json, BaseBindableResolver.parseFilter(json), BaseBindableResolver.parseRange(json));
    }

    /** Creates the collection that the configuration describes, with the given filters. */
    @NonNull
    public BindableResolver createResolver(@NonNull final JsonObject json, final BindableFilter fieldFilter, final BindableFilter rangeFilter) throws InvalidConfigurationException
    {
        final String type = JsonUtils.getString(json, "type");
        final FavouritesProvider favourites = ConfigManager.getInstance().getFavouritesProvider();
        // The provider is checked before the map lookup, so a configured provider always handles
        // "Favourites" before its null map entry is seen.
        if ("Favourites".equals(type) && favourites != null)
        {
            return favourites.createBindableResolver(json, fieldFilter, rangeFilter);
        }
        final Class<? extends BindableResolver> collection = this.collections.get(type);
        // Covers an unknown type and also "Favourites" without a provider. For example, type
        // "Favourites" with a null provider skips the branch above, gets null from the map here
        // and throws UnsupportedTypeException.
        if (collection == null)
        {
            throw new UnsupportedTypeException("Unsupported collection type: " + type, null);
        }
        try
        {
            // Each registered class needs a public constructor with exactly these three parameter
            // types; otherwise getConstructor fails and the catch below wraps the error.
            return collection.getConstructor(JsonObject.class, BindableFilter.class, BindableFilter.class).newInstance(json, fieldFilter, rangeFilter);
        }
        catch (final InvocationTargetException e)
        {
            // Unwraps what the constructor itself threw, so a configuration error keeps its own
            // type and message; any other cause is wrapped in a new InvalidConfigurationException.
            throw (e.getCause() instanceof InvalidConfigurationException) ? (InvalidConfigurationException) e.getCause() : new InvalidConfigurationException(e.getCause());
        }
        catch (final ReflectiveOperationException e)
        {
            // Reached for a missing constructor, an abstract class or denied access. This catch
            // must follow the InvocationTargetException one, because that exception is its
            // subclass.
            throw new InvalidConfigurationException(e);
        }
    }

    @Override
    public boolean handleIntent(final Activity activity)
    {
        return false;
    }

    @Override
    public String getExtrasKey()
    {
        return EXTRAS_KEY;
    }

    @Override
    public Intent createEntryIntent(final Context context, final Bundle extras)
    {
        return IntentFactory.createScreenIntent(context, extras);
    }

    @Override
    public Intent createStartupIntent(final Context context, final Bundle extras)
    {
        // The selector is named by a string, so this class needs no compile-time reference to that
        // module's activity.
        final Intent intent = new Intent().setClassName(context, AppConstants.EDITION_SELECTOR ? EDITION_SELECTOR_ACTIVITY : ConfigParseActivity.class.getName());
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    public Intent createLaunchIntent(final Context context, final String configLocation, final Bundle extras)
    {
        // Extras are added after the location, so a bundle carrying the same key replaces the
        // location.
        final Intent intent = new Intent(context, ConfigParseActivity.class).putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", configLocation);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    public List<Pair<Explanation, Set<Permission>>> getPermissionSets()
    {
        // Read from the current configuration on each call, not cached in this delegate.
        return ConfigManager.getConfig().getPermissionSets();
    }
}
