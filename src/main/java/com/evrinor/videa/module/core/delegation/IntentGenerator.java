package com.evrinor.videa.module.core.delegation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrinor.videa.module.core.databinding.bindables.Bindable;

/**
 * Interface for generating custom Intents from Bindables or inputs.
 */
public interface IntentGenerator
{
    /**
     * Generate a custom Intent based on the passed in {@code key} and bindable.
     * @param context Optional context to assist with the generation of the Intent.
     * @param key The key to employ in configuring the {@link Intent}.
     * @param bindable The bindable to encapsulate into an intent.
     * @param isPrimary Generator-specific flag used during the intent creation process.
     * @param options Optional bundle of additional options to use during the intent creation
     * process.
     * @return The custom Intent for the key and bindable combination.
     */
    Intent intentForBinding(final Context context, final String key, final Bindable bindable,
                          final boolean isPrimary, final Bundle options);

    /**
     * Generate a custom Intent for a link configured based on a URI and/or optional context.
     * @param context Optional context to assist with the generation of the Intent.
     * @param uri The URI of the resource to open.
     * @return The custom Intent for the URI.
     */
    Intent intentForUri(final Context context, final Uri uri);

    /**
     * Generate a custom Intent for a link based on extras data and/or optional context.
     * @param context Optional context to assist with the generation of the Intent.
     * @param extras Extras data for use in configuring the Intent.
     * @return The custom Intent for the extras data.
     */
    Intent intentForExtras(final Context context, final Bundle extras);

    /**
     * Generate a custom Intent for a link based on action and/or optional context.
     * @param context Optional context to assist with the generation of the Intent.
     * @param action The action representing the desired Intent.
     * @param options Optional bundle of additional options to use during the intent creation process.
     * @return The custom Intent for the action.
     */
    Intent intentForAction(final Context context, final String action, final Bundle options);

    /**
     * Generate a custom Intent for a Browse request.
     * @param context Optional context to assist with the generation of the Intent.
     * @param options Optional bundle of additional options to use during the intent creation process.
     * @return The custom Intent for the Browse request.
     */
    Intent intentForBrowse(final Context context, final Bundle options);

    /**
     * Generate a custom Intent for a Playback request.
     * @param context Optional context to assist with the generation of the Intent.
     * @param options Optional bundle of additional options to use during the intent creation process.
     * @return The custom Intent for the Playback request.
     */
    Intent intentForPlayback(final Context context, final Bundle options);

    /**
     * Generate a custom Intent for a Search request.
     * @param context Optional context to assist with the generation of the Intent.
     * @param options Optional bundle of additional options to use during the intent creation process.
     * @return The custom Intent for the Search request.
     */
    Intent intentForSearch(final Context context, final Bundle options);

    /**
     * @return The action that is created by the generator.
     */
    String getAction();

    /**
     * Unchecked exception for wrapping Intent creation failures.
     */
    final class VideaIntentNotAvailable extends RuntimeException
    {
        /**
         * Unchecked, so generator methods can fail without declaring it; callers that need a
         * fallback must catch it explicitly.
         */
        public VideaIntentNotAvailable()
        {
            super();
        }

        /**
         * The message should say which intent could not be created.
         */
        public VideaIntentNotAvailable(final String message)
        {
            super(message);
        }

        /**
         * Keeps the underlying failure as the cause; the message becomes the cause's toString.
         */
        public VideaIntentNotAvailable(final Throwable e)
        {
            super(e);
        }
    }
}
