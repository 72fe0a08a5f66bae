/*
 * A map of named strings that bindings read, and that notifies the hub on every change. The local
 * instance is created on first use from the app's private preferences, with all stored entries
 * copied into memory, and put and clear write through to those preferences. A prefix provider
 * registered for app.local strips the prefix and looks up the rest in that instance. Subclasses
 * reuse the same provider through registerProvider and Source. Stream and parcel copies carry only
 * the values, as JSON, and come back with an empty prefix and no preferences.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named text values. The local one, kept in the app's preferences, is read as
 * {@code app.local.<name>}; each change is told to the bindings that read it.
 */
public class ValueBindable implements Bindable
{
    private static final String LOCAL_PREFIX = "app.local";
    private static final String PREFERENCES = "videa_local_storage";
    /**
     * Created on the first getLocal call under the class lock, so the whole process shares one
     * instance.
     */
    private static ValueBindable local;

    /**
     * A TreeMap keeps names sorted, so the JSON that writeTo and writeToParcel produce lists them
     * in order; it is not thread-safe, so every access holds this object's lock.
     */
    private final Map<String, String> values = new TreeMap<>();
    private final String prefix;
    @Nullable private final SharedPreferences preferences;

    protected ValueBindable(@NonNull final String prefix, @Nullable final SharedPreferences preferences)
    {
        this.prefix = prefix;
        this.preferences = preferences;
        // Each stored preference becomes text through String.valueOf, so a stored int 3 reads back
        // as "3".
        if (preferences != null)
        {
            for (final Map.Entry<String, ?> entry : preferences.getAll().entrySet())
            {
                this.values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public ValueBindable(@NonNull final InputStream in) throws IOException
    {
        this("", null);
        // Reads the JSON that writeTo wrote. The copy has an empty prefix and no preferences, so
        // put on it stores nothing and notifies the field ".<name>".
        this.values.putAll(new Gson().<Map<String, String>>fromJson(ParcelUtils.readString(in), new TypeToken<Map<String, String>>() { }.getType()));
    }

    /** The values kept in the app's local storage. */
    @NonNull
    public static synchronized ValueBindable getLocal()
    {
        if (local == null)
        {
            // The preferences are read only once, here; later changes made to that file by other
            // code are not reflected in memory.
            local = new ValueBindable(LOCAL_PREFIX, AppBootstrap.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
        }
        return local;
    }

    /** Registers the reading of local values. */
    public static void register()
    {
        registerProvider(LOCAL_PREFIX, new Source()
        {
            @Override
            public ValueBindable get()
            {
                return getLocal();
            }
        });
    }

    /** Registers the reading, under the prefix, of the values the source gives. */
    protected static void registerProvider(final String prefix, final Source source)
    {
        // Each resolve returns a fresh value, and that value calls source.get() on every evaluate,
        // so it reads whichever instance the source gives at that moment.
        DataBinder.register(new PrefixBindingProvider(prefix, new BindingResolverFactory.BindingResolver()
        {
            @Override
            public BindingValue resolve(final DataBinder binder, final String field)
            {
                return new BindingValue()
                {
                    @Override
                    public String evaluate(final String path)
                    {
                        // Removes the prefix and its dot, so "app.local.theme" becomes "theme"; a
                        // path like "app.local" (length 9, less than 10) becomes "" instead of
                        // throwing.
                        return source.get().evaluate(path.substring(Math.min(path.length(), prefix.length() + 1)));
                    }
                };
            }
        }, 0));
    }

    @Nullable
    @Override
    public synchronized String evaluate(final String path)
    {
        return this.values.get(path);
    }

    /** Sets the value; null removes it. */
    public void put(@NonNull final String name, @Nullable final String value)
    {
        // The map and the preferences change together under the lock; the hub is notified only
        // after the lock is released.
        synchronized (this)
        {
            if (value == null)
            {
                this.values.remove(name);
            }
            else
            {
                this.values.put(name, value);
            }
            if (this.preferences != null)
            {
                // SharedPreferences treats putString with a null value as a removal, matching the
                // map removal above.
                this.preferences.edit().putString(name, value).apply();
            }
        }
        // For the local instance, put("theme", …) notifies "app.local.theme", which reaches every
        // binding text that contains it.
        BindingHub.getInstance().notifyChanged(this.prefix + "." + name);
    }

    /** Removes every value. */
    public void clear()
    {
        synchronized (this)
        {
            this.values.clear();
            if (this.preferences != null)
            {
                this.preferences.edit().clear().apply();
            }
        }
        // Notifies the bare prefix, such as "app.local", which every text naming any local value
        // contains, so all of them are told.
        BindingHub.getInstance().notifyChanged(this.prefix);
    }

    @NonNull
    @Override
    public BindableType getType()
    {
        return BindableType.LOCAL_STORAGE;
    }

    @Override
    public synchronized void writeTo(@NonNull final OutputStream out) throws IOException
    {
        // Only the values are written; the prefix and the preferences are not part of the copy.
        ParcelUtils.writeString(out, new Gson().toJson(this.values));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(final Parcel dest, final int flags)
    {
        // The marker comes from getType, so a subclass writes its own type; CREATOR still rebuilds
        // a plain ValueBindable with an empty prefix and no preferences.
        dest.writeInt(this.getType().getMarker());
        dest.writeString(new Gson().toJson(this.values));
    }

    public static final Creator<ValueBindable> CREATOR = new BindableCreator<ValueBindable>()
    {
        @Override
        protected ValueBindable readFromParcel(final BindableType type, final Parcel parcel)
        {
            final ValueBindable bindable = new ValueBindable("", null);
            bindable.values.putAll(new Gson().<Map<String, String>>fromJson(parcel.readString(), new TypeToken<Map<String, String>>() { }.getType()));
            return bindable;
        }

        @Override
        public ValueBindable[] newArray(final int size)
        {
            return new ValueBindable[size];
        }
    };

    /** Gives the values a prefix is read from. */
    protected interface Source
    {
        /**
         * Called on every evaluate rather than once, so an instance that is created on first use
         * is fetched only when it is first read.
         */
        ValueBindable get();
    }
}
