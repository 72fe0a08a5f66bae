/*
 * Stand-in for the video SDK's offline downloader, which cannot be had here. It fetches each
 * source from its URL into a file of its own, one download after another, and reports progress by
 * the bytes received; the download completes with the fetch, or fails with it (a source that the
 * server does not have, say). A pause holds every download before its next read; a cancel stops a
 * download under way and deletes what it fetched.
 */
package com.evrinor.videa.stubs.offline;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class StandInDownloader
{
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> downloads = new ConcurrentHashMap<>();
    private final File directory;
    private final Listener listener;
    private boolean paused;

    /** @param directory the folder that the downloaded files go into */
    public StandInDownloader(@NonNull final File directory, @NonNull final Listener listener)
    {
        this.directory = directory;
        this.listener = listener;
    }

    /** Queues the download of the source, which the listener then hears of under the uid. */
    public void download(@NonNull final String uid, @NonNull final String source)
    {
        this.downloads.put(uid, this.executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                StandInDownloader.this.fetch(uid, source);
            }
        }));
    }

    public synchronized void pause()
    {
        this.paused = true;
    }

    public synchronized void resume()
    {
        this.paused = false;
        this.notifyAll();
    }

    /** Stops the download; false where none is under way. */
    public boolean cancel(@NonNull final String uid)
    {
        final Future<?> download = this.downloads.remove(uid);
        return download != null && download.cancel(true);
    }

    private synchronized void awaitResume() throws InterruptedException
    {
        while (this.paused)
        {
            this.wait();
        }
        if (Thread.interrupted())
        {
            throw new InterruptedException();
        }
    }

    private void fetch(final String uid, final String source)
    {
        final File file = new File(this.directory, uid);
        try
        {
            this.listener.onStarted(uid);
            final HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            try
            {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
                }
                final long length = connection.getContentLength();
                this.directory.mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
                {
                    final byte[] buffer = new byte[8192];
                    long received = 0;
                    this.awaitResume();
                    for (int read = in.read(buffer); read != -1; read = in.read(buffer))
                    {
                        out.write(buffer, 0, read);
                        received += read;
                        this.listener.onProgress(uid, (length > 0) ? (float) received / length : 0f);
                        this.awaitResume();
                    }
                }
            }
            finally
            {
                connection.disconnect();
            }
            this.downloads.remove(uid);
            this.listener.onCompleted(uid, file);
        }
        catch (final IOException e)
        {
            file.delete();
            this.downloads.remove(uid);
            this.listener.onFailed(uid, e);
        }
        catch (final InterruptedException e)
        {
            // Cancelled.
            file.delete();
        }
    }

    /** Hears of each download, on the downloader's thread. */
    public interface Listener
    {
        void onStarted(String uid);

        void onProgress(String uid, float progress);

        void onCompleted(String uid, File file);

        void onFailed(String uid, IOException error);
    }
}
