package com.evrinor.videa.module.core.offlinedownloads;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.offlinedownloads.notifications.NotificationActions;

/**
 * The configured offline downloads: their manager, and the broadcasts that keep the download
 * notifications up to date.
 */
public final class OfflineProvider
{
    private static final String TAG = Logger.getTag(OfflineProvider.class);

    private final Application application;
    private final OfflineDownloadManager downloadManager = new OfflineDownloadManager();

    public OfflineProvider(@NonNull final Application application)
    {
        this.application = application;
    }

    @NonNull
    public OfflineDownloadManager getDownloadManager()
    {
        return this.downloadManager;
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
        this.broadcast("NOTIFICATION_DOWNLOADS_PAUSED");
    }

    public void resumeDownloads()
    {
        this.broadcast("NOTIFICATION_DOWNLOADS_RESUMED");
    }

    private void broadcast(final String type)
    {
        this.application.sendBroadcast(new Intent(NotificationActions.getActionPrefix(this.application) + type).setPackage(this.application.getPackageName()));
    }
}
