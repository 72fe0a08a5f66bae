/*
 * Maps each bindable type to the class that rebuilds it from a stream, so a stored bindable can be
 * read back when only its type is known. Registrations go into one shared map guarded by the class
 * lock. read looks up the class under that lock, then calls the class's InputStream constructor
 * outside it. Any failure to find or build the class comes out as an IOException.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.cms.models.BindableXml;
import com.evrinor.videa.module.core.cms.models.assets.brightcove.BrightcoveAsset;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericJsonAsset;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericXmlAsset;
import com.evrinor.videa.module.core.cms.models.assets.videa.VideaAsset;
import com.evrinor.videa.module.core.cms.models.assets.vimond.VimondAsset;
import com.evrinor.videa.module.core.iap.IAPBindable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Which class reads a bindable of each type back from a stream, through its constructor that takes
 * the stream.
 */
public final class BindableRegistry
{
    /**
     * An EnumMap keyed by type, so registering a type again replaces the earlier class; the map is
     * not thread-safe, hence every access holds the class lock.
     */
    private static final Map<Bindable.BindableType, Class<? extends Bindable>> TYPES = new EnumMap<>(Bindable.BindableType.class);

    private BindableRegistry()
    {
    }

    /** Registers the core's bindable types. */
    public static void register()
    {
        register(Bindable.BindableType.JSON, BindableJson.class);
        register(Bindable.BindableType.XML, BindableXml.class);
        register(Bindable.BindableType.GENERIC_JSON, GenericJsonAsset.class);
        register(Bindable.BindableType.GENERIC_XML, GenericXmlAsset.class);
        register(Bindable.BindableType.VIDEA, VideaAsset.class);
        register(Bindable.BindableType.BRIGHTCOVE, BrightcoveAsset.class);
        register(Bindable.BindableType.VIMOND, VimondAsset.class);
        register(Bindable.BindableType.IAP, IAPBindable.class);
    }

    /**
     * Synchronized on the class, the same lock read takes, so a registration made on one thread is
     * seen by later reads on another.
     */
    public static synchronized void register(@NonNull final Bindable.BindableType type, @NonNull final Class<? extends Bindable> bindableClass)
    {
        TYPES.put(type, bindableClass);
    }

    /** Reads a bindable of the given type from the stream. */
    @NonNull
    public static Bindable read(@NonNull final Bindable.BindableType type, @NonNull final InputStream in) throws IOException
    {
        final Class<? extends Bindable> bindableClass;
        synchronized (BindableRegistry.class)
        {
            bindableClass = TYPES.get(type);
        }
        // A type whose register call never ran fails here as an IOException instead of a null
        // dereference further down.
        if (bindableClass == null)
        {
            throw new IOException("No bindable class is registered for type " + type);
        }
        try
        {
            // The class needs a public constructor taking exactly an InputStream, since
            // getConstructor finds only public ones with that signature.
            return bindableClass.getConstructor(InputStream.class).newInstance(in);
        }
        catch (final InvocationTargetException e)
        {
            // An exception thrown inside the constructor arrives wrapped; an IOException cause is
            // rethrown as it is, and any other cause is wrapped in a new IOException.
            throw (e.getCause() instanceof IOException) ? (IOException) e.getCause() : new IOException(e.getCause());
        }
        catch (final ReflectiveOperationException e)
        {
            // Covers a missing or inaccessible constructor and a class that cannot be
            // instantiated.
            throw new IOException("Cannot read " + bindableClass, e);
        }
    }
}
