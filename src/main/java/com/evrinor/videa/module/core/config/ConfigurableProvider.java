package com.evrinor.videa.module.core.config;

import android.app.Application;
import android.support.annotation.NonNull;

/** A provider set up from its configuration that holds resources until it is released. */
public abstract class ConfigurableProvider<T> extends ConfigProvider<T>
{
    protected ConfigurableProvider(@NonNull final T config)
    {
        super(config);
    }

    /** Releases what the provider holds; it is not ready after this. */
    public void release(@NonNull final Application application)
    {
        this.setInitialized(false);
    }
}
