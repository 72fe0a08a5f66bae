/*
 * Holds the last loaded configuration object and reads app-wide settings from it. apply stores the
 * JSON and builds helpers for "update", "authentication", "iap" and "offline", each only when that
 * section is present; clear drops them. Most other getters read the stored JSON again on every
 * call and return new objects. These include modals, colors, permission sets, collections and
 * settings, so they follow the latest apply. getNavigationProvider instead picks its class from
 * the UI configuration that ConfigManager currently holds.
 */
package com.evrinor.videa.module.core.config;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.bundled.delegates.defaults.DefaultDelegate;
import com.evrinor.videa.module.core.databinding.bindables.generation.BaseBindableResolver;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilter;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableFilterWrapper;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.config.navigation.NavigationMenuProvider;
import com.evrinor.videa.module.core.config.navigation.NavigationProvider;
import com.evrinor.videa.module.core.config.navigation.bottom.BottomNavigationProvider;
import com.evrinor.videa.module.core.config.navigation.drawer.DrawerNavigationProvider;
import com.evrinor.videa.module.core.config.navigation.drawer.TelevisionNavigationProvider;
import com.evrinor.videa.module.core.config.update.UpdateInfo;
import com.evrinor.videa.module.core.iap.IAPProvider;
import com.evrinor.videa.module.core.identity.authentication.AuthenticationState;
import com.evrinor.videa.module.core.modals.Modal;
import com.evrinor.videa.module.core.offlinedownloads.OfflineProvider;
import com.evrinor.videa.stubs.billing.StandInIAPProvider;
import com.evrinor.videa.module.core.permissions.Explanation;
import com.evrinor.videa.module.core.permissions.Permission;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The loaded app configuration: its {@code "settings"}, {@code "update"}, {@code "authentication"}
 * and {@code "permissions"}. {@link ConfigManager} is the one instance, holding what was loaded last.
 */
public class AppConfig
{
    /**
     * Null until the first apply, and clear keeps it.
     */
    @Nullable protected Application application;
    /**
     * Never null: it starts as an empty object and clear resets it to one, so lookups on it need
     * no null check.
     */
    @NonNull protected JsonObject json = new JsonObject();
    @Nullable private UpdateInfo updateInfo;
    @Nullable private AuthenticationState authenticationState;
    @Nullable private IAPProvider iapProvider;
    @Nullable private OfflineProvider offlineProvider;

    /** Takes in a loaded configuration. */
    protected void apply(@NonNull final Application application, @NonNull final JsonObject json)
    {
        this.application = application;
        this.json = json;
        final JsonObject update = JsonUtils.getJsonObject(json, "update");
        // Passes in the installed version code so the update info can be compared with the running
        // app.
        this.updateInfo = (update != null) ? new UpdateInfo(update, versionCode(application)) : null;
        final JsonObject authentication = JsonUtils.getJsonObject(json, "authentication");
        this.authenticationState = (authentication != null) ? new AuthenticationState(authentication) : null;
        final JsonObject iap = JsonUtils.getJsonObject(json, "iap");
        // Created only when the configuration has an "iap" object, so getIAPProvider returns null
        // otherwise.
        this.iapProvider = (iap != null) ? new StandInIAPProvider(iap) : null;
        // Only the presence of the "offline" key counts; its value is not read.
        this.offlineProvider = json.has("offline") ? new OfflineProvider(application) : null;
    }

    /** Forgets the loaded configuration. */
    protected void clear()
    {
        this.json = new JsonObject();
        this.updateInfo = null;
        this.authenticationState = null;
        this.iapProvider = null;
        this.offlineProvider = null;
    }

    @SuppressWarnings("deprecation")
    private static long versionCode(final Application application)
    {
        try
        {
            // Uses the int versionCode, which is deprecated, hence the warning suppression above.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        }
        catch (final Exception e)
        {
            // Any failure gives version 0 rather than stopping apply.
            return 0;
        }
    }

    @NonNull
    protected final JsonObject getSettingsJson()
    {
        final JsonObject settings = JsonUtils.getJsonObject(this.json, "settings");
        // Returns a new empty object where "settings" is missing, so each settings lookup falls
        // back to its default.
        return (settings != null) ? settings : new JsonObject();
    }

    /** The configured modal of the id, from "modals", or null. */
    @Nullable
    public final Modal getModal(@NonNull final String id) throws InvalidConfigurationException
    {
        final JsonArray modals = JsonUtils.getJsonArray(this.json, "modals");
        // A missing "modals" array gives null; otherwise the first entry whose "id" equals the
        // given id wins.
        for (int i = 0; (modals != null) && (i < modals.size()); i++)
        {
            final JsonObject modal = modals.get(i).getAsJsonObject();
            if (id.equals(JsonUtils.getString(modal, "id")))
            {
                // Builds a new Modal on each call, so callers never share one.
                return new Modal(modal);
            }
        }
        return null;
    }

    /** The offline downloads, where the configuration has them, or null. */
    @Nullable
    public final OfflineProvider getOfflineProvider()
    {
        return this.offlineProvider;
    }

    /** What the configuration says of updates, or null. */
    @Nullable
    public final UpdateInfo getUpdateInfo()
    {
        return this.updateInfo;
    }

    /** What the configuration says of sign-in, or null where it does not ask for it. */
    @Nullable
    public final AuthenticationState getAuthenticationState()
    {
        return this.authenticationState;
    }

    /** The store of in-app purchases, or null where the configuration has none. */
    @Nullable
    public final IAPProvider getIAPProvider()
    {
        return this.iapProvider;
    }

    /** The message shown when the app starts offline, or null. */
    @Nullable
    public final String getOfflineMessage()
    {
        return JsonUtils.getString(this.getSettingsJson(), "offlineMessage");
    }

    public final int getAccentColor(@NonNull final Context context)
    {
        return this.getColor(context, "accentColor", R.color.colorAccent);
    }

    protected final int getColor(@NonNull final Context context, final String key, final int defaultColor)
    {
        final String value = JsonUtils.getString(this.getSettingsJson(), key);
        // Color.parseColor takes forms such as "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on a value it cannot read. Without a value, the resource color
        // is used.
        return (value != null) ? Color.parseColor(value) : context.getResources().getColor(defaultColor);
    }

    public final Settings getSettings()
    {
        return new Settings(this.getSettingsJson());
    }

    public final FocusSettings getFocusSettings()
    {
        return new FocusSettings(this.getSettingsJson());
    }

    /** The permissions the configuration asks for, each set with its explanation. */
    @NonNull
    public final List<Pair<Explanation, Set<Permission>>> getPermissionSets()
    {
        final JsonArray sets = JsonUtils.getJsonArray(this.json, "permissions");
        // Empty before apply as well as when the configuration lists no permission sets.
        if (sets == null || this.application == null)
        {
            return Collections.emptyList();
        }
        final List<Pair<Explanation, Set<Permission>>> result = new ArrayList<>();
        for (final JsonElement element : sets)
        {
            final JsonObject set = element.getAsJsonObject();
            final Set<Permission> permissions = new HashSet<>();
            for (final JsonElement permission : set.getAsJsonArray("permissions"))
            {
                permissions.add(new Permission(permission.getAsJsonObject()));
            }
            final String title = JsonUtils.getString(set, "title");
            final String message = JsonUtils.getString(set, "message");
            // A set needs both "title" and "message" to get its own explanation, with "priority"
            // defaulting to 0; otherwise the app's default explanation is used.
            result.add(new Pair<>((title != null && message != null) ? new Explanation(title, message, JsonUtils.optInt(set, "priority", 0))
                    : Explanation.createDefault(this.application), permissions));
        }
        return result;
    }

    /**
     * Creates the collection configured under the name in {@code "collections"}.
     *
     * @throws InvalidConfigurationException where there is none, or it is invalid
     */
    @NonNull
    public final BindableResolver createResolver(@NonNull final String name) throws InvalidConfigurationException
    {
        // Uses only the collection's own filter and range.
        return this.createResolver(name, null, null);
    }

    /**
     * Creates the named collection with the given filters as well as its own: the field filter is
     * added to its own, the range replaces its own.
     */
    @NonNull
    public final BindableResolver createResolver(@NonNull final String name, @Nullable final BindableFilter fieldFilter, @Nullable final BindableFilter rangeFilter)
        throws InvalidConfigurationException
    {
        final JsonObject json = JsonUtils.getJsonObject(JsonUtils.getJsonObject(this.json, "collections"), name);
        if (json == null)
        {
            throw new InvalidConfigurationException("No collection named " + name);
        }
        final BindableFilter ownFilter = BaseBindableResolver.parseFilter(json);
        // Both filters present gives a wrapper of both; only the given one gives that one;
        // otherwise the collection's own filter is used, which may be null.
        final BindableFilter filter = (ownFilter != null && fieldFilter != null) ? new BindableFilterWrapper(ownFilter, fieldFilter)
                : (fieldFilter != null) ? fieldFilter : ownFilter;
        // A given range replaces the collection's own range; it is not combined with it.
        return DefaultDelegate.getInstance().createResolver(json, filter, (rangeFilter != null) ? rangeFilter : BaseBindableResolver.parseRange(json));
    }

    /** The navigation of the UI configuration in use, or null where it has none. */
    @Nullable
    public final NavigationProvider getNavigationProvider()
    {
        final UIConfig current = ConfigManager.getCurrentConfig();
        final JsonObject navigation = (current != null) ? current.getNavigation() : null;
        if (navigation == null)
        {
            return null;
        }
        // Each known activity name maps to its provider, and any other name gets a plain
        // NavigationProvider.
        switch (current.getActivity())
        {
            case "BottomNavigation":
                return new BottomNavigationProvider(navigation);
            case "DrawerNavigation":
                return new DrawerNavigationProvider(navigation);
            case "TelevisionDrawerNavigation":
                return new TelevisionNavigationProvider(navigation);
            case "TelevisionTopNavigation":
                return new NavigationMenuProvider(navigation);
            default:
                return new NavigationProvider(navigation);
        }
    }

    /** The app's general settings. */
    public static final class Settings
    {
        private final JsonObject json;

        Settings(final JsonObject json)
        {
            this.json = json;
        }

        /** Whether a screen's background may become its activity's background. */
        public boolean isActivityBackgroundOverrideAllowed()
        {
            // Off unless the settings turn it on.
            return JsonUtils.optBoolean(this.json, "allowActivityBackgroundOverride", false);
        }
    }

    /** How focused items show their focus. */
    public static final class FocusSettings
    {
        private final JsonObject json;

        FocusSettings(final JsonObject json)
        {
            this.json = json;
        }

        /** The flags of {@link FocusModes}: 1 highlight, 2 scale. */
        public int getFocusDisplayModeBitmask()
        {
            // The default 3 sets both flags, 1 and 2, so focus both highlights and scales.
            return JsonUtils.optInt(this.json, "focusDisplayMode", 3);
        }
    }
}
