/*
 * Starts downloads of playable assets, keeps each one's state in its own download manager, and
 * turns the downloader's events into broadcasts for the download notifications. download builds an
 * item, records a first state and hands the source URI to the downloader. Every listener callback
 * then goes through report, which updates the state and broadcasts it. cancelDownload removes the
 * item from the manager, so report drops any callback that arrives for it afterwards.
 */
package com.evrinor.videa.module.core.offlinedownloads;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.offlinedownloads.notifications.NotificationActions;
import com.evrinor.videa.module.core.videoplayers.StreamingTypes;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.evrinor.videa.stubs.offline.StandInDownloader;

import java.io.File;
import java.io.IOException;

/**
 * The configured offline downloads: the downloader that fetches them, their manager, and the
 * broadcasts that keep the download notifications up to date.
 */
public final class OfflineProvider
{
    private static final String TAG = Logger.getTag(OfflineProvider.class);
    /**
     * The stop reason that the download broadcasts carry, which the notifications read where a
     * download stopped: its fetch failed. They show no error for 16, the reason a cancel leaves out.
     */
    private static final int STOP_REASON_FAILED = 1;

    private final Application application;
    private final OfflineDownloadManager downloadManager = new OfflineDownloadManager();
    private final StandInDownloader downloader;

    public OfflineProvider(@NonNull final Application application)
    {
        this.application = application;
        // Downloaded files go into a folder named offline under the app's private files directory.
        // Each callback feeds report with a notification type and a status.
        this.downloader = new StandInDownloader(new File(application.getFilesDir(), "offline"), new StandInDownloader.Listener()
        {
            @Override
            public void onStarted(final String uid)
            {
                OfflineProvider.this.report(uid, "NOTIFICATION_DOWNLOAD_START", 2, null, 0f);
            }

            @Override
            public void onProgress(final String uid, final float progress)
            {
                OfflineProvider.this.report(uid, "NOTIFICATION_DOWNLOAD_UPDATE", 2, null, progress);
            }

            @Override
            public void onCompleted(final String uid, final File file)
            {
                OfflineProvider.this.report(uid, "NOTIFICATION_DOWNLOAD_COMPLETE", 5, Uri.fromFile(file), 1f);
            }

            @Override
            public void onFailed(final String uid, final IOException error)
            {
                Logger.error(TAG, "Download failed: " + uid, error);
                // A failure is logged, then recorded with status 3 and no progress, and the item
                // stays in the manager.
                OfflineProvider.this.report(uid, "NOTIFICATION_DOWNLOAD_STOPPED", 3, null, 0f);
            }
        });
    }

    @NonNull
    public OfflineDownloadManager getDownloadManager()
    {
        return this.downloadManager;
    }

    /** Downloads the asset that the offline store keeps under the uid, from its playback source. */
    public synchronized void download(@NonNull final String uid, @NonNull final PlayableAssetInfo info)
    {
        final PlayableAssetInfo.PlayableAssetLocationAndFormat source = info.getLocationAndFormat();
        // A missing title becomes an empty string. The source URI is kept as text, and that text
        // is what the downloader receives below.
        final OfflineItem item = new OfflineItem.Builder()
                .setField(OfflineItem.KEY_UID, uid)
                .setField(OfflineItem.KEY_TITLE, (info.getTitle() != null) ? info.getTitle() : "")
                .setField(OfflineItem.KEY_SOURCE_URI, info.getResolvedUri().toString())
                .setField(OfflineItem.KEY_MIME_TYPE, mimeType(source.getStreamingType()))
                .setField(OfflineItem.KEY_FROM_UI_CONFIG, ConfigManager.getCurrentConfig().getId())
                .build();
        // Records status 1 and the streaming type before the download starts, so that report finds
        // the item from the first callback on. A later call for the same uid replaces both the
        // item and its state.
        this.downloadManager.setState(item, new OfflineItem.State(1, null, source.getStreamingType(), System.currentTimeMillis(), 0f));
        this.downloader.download(uid, item.getValue(OfflineItem.KEY_SOURCE_URI));
    }

    /** Stops the download under way and forgets it; false where there is none. */
    public synchronized boolean cancelDownload(@NonNull final String uid)
    {
        final OfflineItem item = this.downloadManager.getItems().get(uid);
        // If the uid is unknown, or its current state does not report downloading, this returns
        // false without touching the downloader or sending any broadcast.
        if (item == null || !this.downloadManager.getState(item).isDownloading())
        {
            return false;
        }
        // This method and report both hold this provider's lock, so no callback can record a state
        // between these two calls. After them, report finds no item for the uid and drops the
        // callback.
        this.downloader.cancel(uid);
        this.downloadManager.cancel(uid);
        // Without a stop reason, the notifications drop the item's progress and show no error.
        this.application.sendBroadcast(this.intent("NOTIFICATION_DOWNLOAD_STOPPED").putExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM", item));
        return true;
    }

    /** The notifications are shown from now on. */
    public void attachNotificationService()
    {
        Logger.debug(TAG, "Download notifications attached");
    }

    public void detachNotificationService()
    {
        Logger.debug(TAG, "Download notifications detached");
    }

    public void pauseDownloads()
    {
        this.downloader.pause();
        this.application.sendBroadcast(this.intent("NOTIFICATION_DOWNLOADS_PAUSED"));
    }

    public void resumeDownloads()
    {
        this.downloader.resume();
        this.application.sendBroadcast(this.intent("NOTIFICATION_DOWNLOADS_RESUMED"));
    }

    /** Keeps the new state of a download that has not been cancelled, and tells the notifications. */
    private synchronized void report(final String uid, final String type, final int status, @Nullable final Uri uri, final float progress)
    {
        // Only uids still in the manager are reported, so a cancelled or unknown download produces
        // no state and no broadcast.
        final OfflineItem item = this.downloadManager.getItems().get(uid);
        if (item == null)
        {
            return;
        }
        // The player type is copied from the previous state, so the streaming type recorded by
        // download survives every later update.
        final OfflineItem.State state = new OfflineItem.State(status, uri, this.downloadManager.getState(item).getPlayerType(), System.currentTimeMillis(), progress);
        this.downloadManager.setState(item, state);
        // Each broadcast sent from here carries the item, the new state and STOP_REASON_FAILED,
        // whatever its type.
        this.application.sendBroadcast(this.intent(type).putExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM", item)
                .putExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM_STATE", state).putExtra("EXTRA_NOTIFICATION_STOP_REASON", STOP_REASON_FAILED));
    }

    private Intent intent(final String type)
    {
        // For package p and type NOTIFICATION_DOWNLOADS_PAUSED the action is
        // p.NOTIFICATION_DOWNLOADS_PAUSED. setPackage limits delivery to receivers inside this
        // app.
        return new Intent(NotificationActions.getActionPrefix(this.application) + type).setPackage(this.application.getPackageName());
    }

    /**
     * HLS, DASH and Smooth Streaming get their manifest MIME types. PROGRESSIVE and a null type
     * both fall through to video/mp4.
     */
    private static String mimeType(@Nullable final StreamingTypes type)
    {
        if (type == StreamingTypes.HLS)
        {
            return "application/x-mpegURL";
        }
        if (type == StreamingTypes.DASH)
        {
            return "application/dash+xml";
        }
        return (type == StreamingTypes.SMOOTH_STREAMING) ? "application/vnd.ms-sstr+xml" : "video/mp4";
    }
}
