package com.evrinor.videa.module.core.helpers;

import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.async.HandlerHelper;

/** Frees the image memory cache when the app runs short of memory. */
public final class MemoryMonitor
{
    private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    /** The share of the heap that may be in use before images are freed. */
    private static final float LIMIT = 0.8f;

    private MemoryMonitor()
    {
    }

    @NonNull
    public static MemoryMonitor getInstance()
    {
        return INSTANCE;
    }

    /** Frees the image memory cache, on the main thread, where most of the heap is in use. */
    public void trim()
    {
        final Runtime runtime = Runtime.getRuntime();
        if (runtime.totalMemory() - runtime.freeMemory() > runtime.maxMemory() * LIMIT)
        {
            HandlerHelper.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Glide.get(AppBootstrap.getInstance()).clearMemory();
                }
            });
        }
    }
}
