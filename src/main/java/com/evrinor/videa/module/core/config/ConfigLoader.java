/*
 * Loads the configuration text off the caller's thread, hands it to ConfigManager, and tells a
 * listener the outcome through callbacks posted with HandlerHelper. start wraps load in a
 * FutureTask and runs it. load reports progress 0 and gets text through read, which uses the
 * bundled asset, an asset URI or HTTP. On I/O failure it falls back to the cached copy, then lets
 * the listener block in waitForPrerequisites, notifies the delegation registry, and posts progress
 * 1 and the completion callback. Each posted callback goes through post, which drops it once
 * cancel has set the shared cancelled flag.
 */
package com.evrinor.videa.module.core.config;

import android.app.Application;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.update.UpdateDialogs;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.dialogs.OfflineHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Loads the app configuration on a background thread, from the given location, else the default
 * location (the {@code config_default_location} setting), or, in a development build with
 * {@link AppConstants#USE_LOCAL_CONFIG}, the bundled {@code config.json}. Where the network is not
 * there, the last configuration loaded is used offline. Once it is in use and the listener's
 * prerequisites are met, the listener hears {@link OfflineHandler.OfflineListener#onOfflineState()}
 * (or {@link UpdateDialogs.UpdateListener#onSplashComplete()}).
 */
public final class ConfigLoader
{
    private static final String TAG = Logger.getTag(ConfigLoader.class);
    private static final String LOCAL_CONFIG = "config.json";

    /**
     * Runs load once; its result is null, so it exists only to be executed and cancelled.
     */
    private final FutureTask<Void> task;
    /**
     * Volatile because cancel writes it on the caller's thread while posted callbacks read it when
     * they run.
     */
    private volatile boolean cancelled;

    private ConfigLoader(final Application application, final ConfigLoadListener listener, @Nullable final String location, final long timeoutMillis)
    {
        this.task = new FutureTask<>(new Runnable()
        {
            @Override
            public void run()
            {
                // Narrowed to int because HttpURLConnection takes int timeouts; the same value
                // bounds connecting and reading separately.
                ConfigLoader.this.load(application, listener, location, (int) timeoutMillis);
            }
        }, null);
    }

    /**
     * Starts loading the configuration.
     *
     * @param location where to load it from, or null for the default
     * @param timeoutMillis how long connecting and reading may each take before the listener hears
     *                      {@link ConfigLoadListener#onConfigTimeout()}
     */
    @NonNull
    public static ConfigLoader start(@NonNull final Application application, @NonNull final ConfigLoadListener listener,
                                     @Nullable final String location, final long timeoutMillis)
    {
        final ConfigLoader loader = new ConfigLoader(application, listener, location, timeoutMillis);
        // Returned after the task is handed off, so the caller can cancel it while it is still
        // running.
        HandlerHelper.execute(loader.task);
        return loader;
    }

    /** Stops the load; its listener hears nothing more. */
    public void cancel(final boolean mayInterrupt)
    {
        this.cancelled = true;
        // With mayInterrupt true, an interrupt can end a wait in waitForPrerequisites, which load
        // then only logs.
        this.task.cancel(mayInterrupt);
    }

    private void load(final Application application, final ConfigLoadListener listener, @Nullable final String location, final int timeout)
    {
        this.post(listener, new Runnable()
        {
            @Override
            public void run()
            {
                listener.onProgress(0f);
            }
        });
        try
        {
            String text;
            boolean offline = false;
            try
            {
                text = read(application, location, timeout);
            }
            catch (final SocketTimeoutException e)
            {
                // This catch must stay ahead of the IOException one, since SocketTimeoutException
                // is an IOException; a timeout therefore ends the load without trying the cached
                // copy.
                Logger.error(TAG, "Timed out loading the configuration", e);
                this.post(listener, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onConfigTimeout();
                    }
                });
                return;
            }
            catch (final IOException e)
            {
                // Other I/O failures fall back to the text cached by the last online load;
                // readCache gives null where there is none or it cannot be read, and the original
                // exception then reaches onConfigLoadFailed.
                text = ConfigManager.readCache(application);
                if (text == null)
                {
                    throw e;
                }
                Logger.warn(TAG, "Failed to load the configuration; using the last one offline", e);
                // With offline set, ConfigManager.load marks the state offline and does not write
                // the cache again.
                offline = true;
            }
            // Malformed text, or text with no UI configuration, throws
            // InvalidConfigurationException here, which reaches onConfigLoadFailed.
            ConfigManager.getInstance().load(application, text, offline);
            // Runs on the loading thread, so the listener may block here without holding up posted
            // callbacks.
            listener.waitForPrerequisites();
            DelegationRegistry.getInstance().notifyConfigLoaded(application, ConfigManager.getConfig(), listener);
            this.post(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onProgress(1f);
                    // OfflineListener is checked first, so a listener of both kinds hears only
                    // onOfflineState.
                    if (listener instanceof OfflineHandler.OfflineListener)
                    {
                        ((OfflineHandler.OfflineListener) listener).onOfflineState();
                    }
                    else if (listener instanceof UpdateDialogs.UpdateListener)
                    {
                        ((UpdateDialogs.UpdateListener) listener).onSplashComplete();
                    }
                }
            });
        }
        catch (final InterruptedException e)
        {
            // An interrupt, for example from cancel(true), is logged and no callback is posted.
            Logger.warn(TAG, "Configuration load was interrupted");
        }
        catch (final Exception e)
        {
            Logger.error(TAG, "Failed to load the configuration", e);
            this.post(listener, new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onConfigLoadFailed(new LoadError().setException(e));
                }
            });
        }
    }

    private void post(final ConfigLoadListener listener, final Runnable runnable)
    {
        HandlerHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked when the callback runs, not when it is posted, so callbacks queued
                // before cancel are dropped too.
                if (!ConfigLoader.this.cancelled)
                {
                    runnable.run();
                }
            }
        });
    }

    private static String read(final Application application, @Nullable final String location, final int timeout) throws IOException
    {
        // The bundled asset is used only when no location is given; an explicit location wins even
        // in development.
        if (location == null && AppConstants.IS_DEVELOPMENT && AppConstants.USE_LOCAL_CONFIG)
        {
            return readText(application.getAssets().open(LOCAL_CONFIG));
        }
        final String url = (location != null) ? location : application.getString(R.string.config_default_location);
        Logger.debug(TAG, "Loading configuration from " + url);
        if ("asset".equals(Uri.parse(url).getScheme()))
        {
            return readText(application.getAssets().open(Uri.parse(url).getPath().substring(1)));
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try
        {
            // A status other than 200 throws IllegalStateException, not IOException, so it skips
            // the cache fallback and reaches onConfigLoadFailed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " loading the configuration from " + url);
            }
            return readText(connection.getInputStream());
        }
        finally
        {
            // Runs whether the body was read or reading failed, so the connection is let go either
            // way.
            connection.disconnect();
        }
    }

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    static String readText(final InputStream in) throws IOException
    {
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read until read reports the end with -1.
            for (int count; (count = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, count);
            }
            // Decodes all bytes at once, so a multi-byte character split across two reads still
            // decodes whole.
            return out.toString("UTF-8");
        }
        finally
        {
            in.close();
        }
    }

    /** Hears how a load goes. */
    public interface ConfigLoadListener
    {
        void onProgress(float percentage);

        void onConfigLoadFailed(@NonNull LoadError error);

        /** The user asked to load again. */
        void onConfigRetry();

        void onConfigTimeout();

        /** Blocks the load, once the configuration is in use, until what must come first is done. */
        void waitForPrerequisites() throws InterruptedException;
    }

    /** Why a load failed. */
    public static final class LoadError
    {
        @Nullable private Throwable exception;

        public LoadError setException(@Nullable final Throwable exception)
        {
            this.exception = exception;
            return this;
        }

        /**
         * @param unwrap whether to give the cause that execution wrappers hold, not the wrapper
         */
        @Nullable
        public Throwable getException(final boolean unwrap)
        {
            Throwable result = this.exception;
            // Follows nested ExecutionExceptions: one wrapping another that wraps an IOException
            // gives the IOException; a wrapper with no cause is returned as it is.
            while (unwrap && result instanceof ExecutionException && result.getCause() != null)
            {
                result = result.getCause();
            }
            return result;
        }

        @Override
        public String toString()
        {
            return "LoadError: " + this.exception;
        }
    }
}
