package com.evrinor.videa.module.core.components.groups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.databinding.bindables.Bindable;

/** Loads a component's background. */
public interface BackgroundLoader
{
    void loadBackground(@NonNull Context context, @NonNull Result.Callback callback, @Nullable Bindable bindable);

    /** The outcome of a load. */
    final class Result
    {
        private Result()
        {
        }

        /** Hears the loaded background; null for none. */
        public interface Callback
        {
            void onLoaded(@Nullable Drawable background);
        }
    }
}
