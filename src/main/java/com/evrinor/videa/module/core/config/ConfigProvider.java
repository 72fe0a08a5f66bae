package com.evrinor.videa.module.core.config;

import android.app.Application;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.Logger;

/** A provider set up from its part of the configuration. */
public abstract class ConfigProvider<T>
{
    protected final String logTag = Logger.getTag(this);
    @NonNull protected final T config;
    private volatile boolean initialized;

    protected ConfigProvider(@NonNull final T config)
    {
        this.config = config;
    }

    /** Sets the provider up for the app; true where it is ready. */
    public boolean load(@NonNull final Application application)
    {
        this.setInitialized(true);
        return true;
    }

    protected final void setInitialized(final boolean initialized)
    {
        this.initialized = initialized;
    }

    public final boolean isInitialized()
    {
        return this.initialized;
    }
}
