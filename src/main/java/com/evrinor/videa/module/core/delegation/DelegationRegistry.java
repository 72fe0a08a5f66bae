/*
 * Keeps one process-wide registry of the four kinds of delegate that modules register, plus
 * listeners for configuration loads. getInstance loads the named initializer classes once before
 * returning the singleton, so their static blocks can register delegates into it. The create
 * methods read the configuration's "type" and ask each delegate of the matching kind in
 * registration order; the first that names the type builds the object, and no match raises
 * UnsupportedTypeException. Module delegates are also queried in order for intent handling, typed
 * roles and permission sets.
 */
package com.evrinor.videa.module.core.delegation;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.functions.Predicate;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.config.AppConfig;
import com.evrinor.videa.module.core.config.ConfigLoader;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.exceptions.UnsupportedTypeException;
import com.evrinor.videa.module.core.permissions.Explanation;
import com.evrinor.videa.module.core.permissions.Permission;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of the modules' delegates. On first use it loads each module's
 * {@link StaticInitializer} named in {@link AppConstants#STATIC_INITIALIZERS}, whose static block
 * registers that module's delegates; a module that is not in the build is skipped.
 */
public final class DelegationRegistry
{
    private static final String TAG = Logger.getTag(DelegationRegistry.class);
    /**
     * Created eagerly with the class, so it exists before any initializer's static block asks for
     * it.
     */
    private static final DelegationRegistry INSTANCE = new DelegationRegistry();
    /**
     * Guarded by the class lock in getInstance; set once and never cleared.
     */
    private static boolean initializersLoaded;

    /**
     * Copy-on-write lists let registrations from initializer code happen while other threads
     * iterate without locking; each iteration sees a snapshot.
     */
    private final List<Delegate> delegates = new CopyOnWriteArrayList<>();
    private final List<ModuleDelegate> moduleDelegates = new CopyOnWriteArrayList<>();
    private final List<ComponentDelegate> componentDelegates = new CopyOnWriteArrayList<>();
    private final List<ActionDelegate> actionDelegates = new CopyOnWriteArrayList<>();
    private final List<ModuleDelegate.ModuleDelegateListener> listeners = new CopyOnWriteArrayList<>();

    private DelegationRegistry()
    {
    }

    @NonNull
    public static DelegationRegistry getInstance()
    {
        synchronized (DelegationRegistry.class)
        {
            if (!initializersLoaded)
            {
                // Set before loading so that an initializer's static block calling getInstance on
                // the same thread (the lock is reentrant) returns at once instead of loading the
                // list again.
                initializersLoaded = true;
                for (final String name : AppConstants.STATIC_INITIALIZERS)
                {
                    try
                    {
                        // Class.forName initializes the class, which runs its static block; a
                        // class already initialized is not run again.
                        Class.forName(name);
                    }
                    catch (final ClassNotFoundException e)
                    {
                        // A missing class only logs; the remaining names are still loaded.
                        Logger.warn(TAG, "Module not in this build: " + name);
                    }
                }
            }
        }
        // Returned outside the lock; callers arriving while loading is under way wait at the lock
        // until it finishes.
        return INSTANCE;
    }

    public void register(@NonNull final Delegate delegate)
    {
        // No duplicate check: adding the same delegate twice lists it twice, though lookups still
        // stop at its first entry.
        this.delegates.add(delegate);
    }

    public void register(@NonNull final ModuleDelegate delegate)
    {
        this.moduleDelegates.add(delegate);
    }

    public void register(@NonNull final ComponentDelegate delegate)
    {
        this.componentDelegates.add(delegate);
    }

    public void register(@NonNull final ActionDelegate delegate)
    {
        this.actionDelegates.add(delegate);
    }

    public void addListener(@NonNull final ModuleDelegate.ModuleDelegateListener listener)
    {
        this.listeners.add(listener);
    }

    /** Tells the listeners that a configuration was loaded. */
    public void notifyConfigLoaded(final Application app, final AppConfig config, final ConfigLoader.ConfigLoadListener statusListener)
    {
        for (final ModuleDelegate.ModuleDelegateListener listener : this.listeners)
        {
            // Listeners are called in the order added, on the caller's thread.
            listener.onConfigLoaded(app, config, statusListener);
        }
    }

    public List<ActionDelegate> getActionDelegates()
    {
        // Returns the live list, not a copy, so it reflects later registrations.
        return this.actionDelegates;
    }

    /** Lets the module delegates take over the launch of the activity; true when one has. */
    public boolean handleIntent(@NonNull final Activity activity)
    {
        for (final ModuleDelegate delegate : this.moduleDelegates)
        {
            // Stops at the first delegate that claims the intent; later ones are not asked.
            if (delegate.handleIntent(activity))
            {
                return true;
            }
        }
        return false;
    }

    /** The module delegate that routes the app's start: the first registered that does. */
    @NonNull
    public ModuleDelegate.IntentDelegate getIntentDelegate()
    {
        return this.firstModuleDelegate(ModuleDelegate.IntentDelegate.class);
    }

    /** The first module delegate that launches editions. */
    @NonNull
    public ModuleDelegate.EditionLauncher getEditionLauncher()
    {
        return this.firstModuleDelegate(ModuleDelegate.EditionLauncher.class);
    }

    /** The first registered module delegate of the kind. */
    @NonNull
    private <T extends ModuleDelegate> T firstModuleDelegate(@NonNull final Class<T> kind)
    {
        for (final ModuleDelegate delegate : this.moduleDelegates)
        {
            if (kind.isInstance(delegate))
            {
                return kind.cast(delegate);
            }
        }
        // Having no registered delegate of the kind is reported as IllegalStateException rather
        // than null.
        throw new IllegalStateException("No " + kind.getSimpleName() + " is registered");
    }

    /**
     * The modules' permission sets, each keeping only the permissions that pass the filter; sets
     * left empty are dropped.
     */
    @NonNull
    public List<Pair<Explanation, Set<Permission>>> getPermissionSets(@NonNull final Predicate<Permission> filter)
    {
        final List<Pair<Explanation, Set<Permission>>> result = new ArrayList<>();
        for (final ModuleDelegate delegate : this.moduleDelegates)
        {
            for (final Pair<Explanation, Set<Permission>> set : delegate.getPermissionSets())
            {
                // A fresh set per permission set, so the delegate's own set is never modified
                // here.
                final Set<Permission> kept = new HashSet<>();
                for (final Permission permission : set.second)
                {
                    if (filter.test(permission))
                    {
                        kept.add(permission);
                    }
                }
                // Example: a set holding permissions A and B where the filter passes neither
                // yields nothing; if it passes only A, the pair keeps the same explanation with
                // just A.
                if (!kept.isEmpty())
                {
                    result.add(new Pair<>(set.first, kept));
                }
            }
        }
        return result;
    }

    /** Creates the action that the configuration's {@code "type"} names. */
    @NonNull
    public Action createAction(@NonNull final JsonObject json) throws InvalidConfigurationException
    {
        final String type = typeOf(json);
        for (final ActionDelegate delegate : this.actionDelegates)
        {
            // Type codes are matched exactly; when two delegates claim the same code, the one
            // registered first wins.
            if (delegate.getActionCodes().contains(type))
            {
                return delegate.create(type, json);
            }
        }
        // Null cause: the exception carries only the message naming the type.
        throw new UnsupportedTypeException("Unsupported action type: " + type, null);
    }

    /** Creates the component that the configuration's {@code "type"} names. */
    @NonNull
    public BindableComponent createComponent(@NonNull final JsonObject json, final ComponentBase parent, final Bindable bindable) throws InvalidConfigurationException
    {
        final String type = typeOf(json);
        for (final ComponentDelegate delegate : this.componentDelegates)
        {
            if (delegate.getComponentTypes().contains(type))
            {
                return delegate.createComponent(type, json, parent, bindable);
            }
        }
        throw new UnsupportedTypeException("Unsupported component type: " + type, null);
    }

    /** Creates the delegate, such as a collection, that the configuration's {@code "type"} names. */
    @NonNull
    public Object createDelegate(@NonNull final JsonObject json) throws InvalidConfigurationException
    {
        final String type = typeOf(json);
        for (final Delegate delegate : this.delegates)
        {
            if (delegate.getDelegateTypes().contains(type))
            {
                return delegate.createDelegate(type, json);
            }
        }
        throw new UnsupportedTypeException("Unsupported delegate type: " + type, null);
    }

    /** Creates the collection that the configuration describes. */
    @NonNull
    public BindableResolver createBindableResolver(@NonNull final JsonObject json) throws InvalidConfigurationException
    {
        // Runs the general delegate lookup, so a missing or unknown type fails there first.
        final Object delegate = this.createDelegate(json);
        if (!(delegate instanceof BindableResolver))
        {
            // A known type that builds something other than a BindableResolver is rejected here.
            throw new InvalidConfigurationException("Not a collection: " + typeOf(json));
        }
        return (BindableResolver) delegate;
    }

    private static String typeOf(final JsonObject json) throws InvalidConfigurationException
    {
        // Only a JSON primitive "type" is accepted; a null object, a missing key, or an object or
        // array value all give null. A number such as 3 passes as the text "3".
        final String type = (json != null && json.has("type") && json.get("type").isJsonPrimitive()) ? json.get("type").getAsString() : null;
        // TextUtils.isEmpty treats null and "" alike, so both end in the missing-type error.
        if (TextUtils.isEmpty(type))
        {
            throw new InvalidConfigurationException("Missing type: " + json);
        }
        return type;
    }
}
