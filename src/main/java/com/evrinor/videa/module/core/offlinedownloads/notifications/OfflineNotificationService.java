/*
 * Runs as a started service that turns incoming actions into up to three notifications, each with
 * its own fixed id: an ongoing foreground progress notification for the current download, one
 * summary of completed downloads, and one summary of errors. onStartCommand strips the
 * package-specific action prefix and dispatches on the rest. Status actions carry an OfflineItem
 * and an optional State as extras, while user actions arrive through the PendingIntents this class
 * attaches, which OfflineNotificationReceiver relays back here. currentItem, lastProgress,
 * lastUpdateTime and paused describe the progress notification and are cleared by resetState,
 * which also stops the service. The completed and error lists grow until the user dismisses the
 * matching notification. The offline provider is attached in onCreate and detached in onDestroy.
 */
package com.evrinor.videa.module.core.offlinedownloads.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.notifications.NotificationHelper;
import com.evrinor.videa.module.core.offlinedownloads.OfflineDownloadManager;
import com.evrinor.videa.module.core.offlinedownloads.OfflineItem;
import com.evrinor.videa.module.core.offlinedownloads.OfflineProvider;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * Delegates notifications about offline downloads to the user.
 */
@SuppressWarnings({"SameParameterValue"})
public final class OfflineNotificationService extends Service
{
    private static final String logTag = Logger.getTag(OfflineNotificationService.class);

    // Pairs the attach in onCreate with at most one detach in onDestroy; onDestroy detaches only
    // if this flag was set here.
    private boolean providerActive = false;
    // The item shown in the progress notification, or null when none is shown; isSameItem compares
    // it to new items by UID.
    private OfflineItem currentItem;
    // Completed items in arrival order, oldest first, kept until the user dismisses the completed
    // notification.
    private final LinkedList<OfflineItem> completedItems = new LinkedList<>();
    // Gets one entry per reported error, null when the title is unknown, so its size is the error
    // count shown to the user.
    private final LinkedList<String> errorTitles = new LinkedList<>();
    // Gets an entry only when a UID is known, so it can be shorter than errorTitles; both lists
    // are used to skip repeated errors.
    private final LinkedList<String> errorUids = new LinkedList<>();
    // The reset value -1, together with lastUpdateTime 0, means the next update is never held back
    // by the throttle in showProgressNotification.
    private float lastProgress = -1;
    private long lastUpdateTime = 0;
    // Whether the posted progress notification is in paused form; used to drop a second pause
    // without reposting.
    private boolean paused = false;

    @Override
    public final void onCreate()
    {
        super.onCreate();

        //for API >= O, create the notification channel on behalf of the user
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On Android O and later, the channel must exist before anything is posted on it; low
            // importance and no sound keep frequent progress updates quiet.
            NotificationHelper.createChannel(new NotificationHelper.NotificationChannelBuilder(this.getApplicationContext())
                    .setId(R.string.offline_downloads_notification_channel_id)
                    .setName(R.string.offline_downloads_notification_channel_name)
                    .setDescription(R.string.offline_downloads_notification_channel_description)
                    .setImportance(NotificationManager.IMPORTANCE_LOW)
                    .setSound(null, null));
        }

        // Attaches only once per instance, recorded in providerActive so that onDestroy can detach
        // to match.
        final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();
        if(provider != null && !this.providerActive)
        {
            this.providerActive = true;
            provider.attachNotificationService();
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    @Override
    public final IBinder onBind(Intent intent)
    {
        //we don't support communication via binding
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        //if not initialized, exit here...
        if(!ConfigManager.getInstance().isInitialized())
        {
            // START_NOT_STICKY is returned on every path, so the system does not recreate the
            // service with a null intent after killing it.
            Logger.error(OfflineNotificationService.logTag, "Got intent when we are not initialized");
            return START_NOT_STICKY;
        }

        //otherwise attempt to process the intent into the proper next step
        String action = intent != null ? intent.getAction() : null;

        if(!TextUtils.isEmpty(action))
        {
            // createActionIntent builds actions with this same prefix, so the buttons on these
            // notifications route back here. For example, a prefix P followed by
            // EVENT_PAUSE_REQUESTED yields actionType EVENT_PAUSE_REQUESTED. Actions without the
            // prefix fall through to the warning below.
            final String baseMacro = NotificationActions.getActionPrefix(this);
            if(action.startsWith(baseMacro))
            {
                String actionType = action.substring(baseMacro.length());

                // Any actions dealing with updates to download status
                final OfflineItem offlineItem = intent.getParcelableExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM");
                // Either extra may be absent; when the State is missing, updateProgress asks the
                // download manager for it instead.
                final OfflineItem.State state = intent.getParcelableExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM_STATE");

                switch (actionType)
                {
                    case "NOTIFICATION_DOWNLOAD_START":
                    case "NOTIFICATION_DOWNLOAD_UPDATE":
                        this.updateProgress(offlineItem, state, false);
                        break;
                    case "NOTIFICATION_DOWNLOADS_PAUSED":
                        // Pause and resume actions may omit the item, so the item already on
                        // screen is used instead.
                        this.updateProgress(offlineItem == null ? this.currentItem : offlineItem, state, true);
                        break;
                    case "NOTIFICATION_DOWNLOADS_RESUMED":
                        this.updateProgress(offlineItem == null ? this.currentItem : offlineItem, state, false);
                        break;
                    case "NOTIFICATION_DOWNLOAD_COMPLETE":
                        this.showCompletedNotification(offlineItem);
                        break;
                    case "NOTIFICATION_DOWNLOAD_STOPPED":
                        // Without an item, the UID comes from a separate string extra, so the stop
                        // can still be matched to currentItem and deduplicated.
                        String uid = offlineItem != null ? offlineItem.getValue(OfflineItem.KEY_UID) :
                                intent.getStringExtra("EXTRA_NOTIFICATION_ASSET_ID");
                        // 16 is both the default and the reason that showErrorNotification treats
                        // as a silent stop, so a missing reason only clears the progress state.
                        int reason = intent.getIntExtra("EXTRA_NOTIFICATION_STOP_REASON", 16);
                        this.showErrorNotification(offlineItem, uid, reason);
                        break;
                    case "EVENT_PAUSE_REQUESTED":
                        this.pauseDownloads();
                        break;
                    case "EVENT_RESUME_REQUESTED":
                        this.resumeDownloads();
                        break;
                    case "EVENT_CANCEL_REQUESTED":
                        this.cancelDownloads(false);
                        break;
                    case "EVENT_CANCEL_ALL_REQUESTED":
                        this.cancelDownloads(true);
                        break;
                    case "EVENT_CLEAR_DOWNLOADED_NOTIFICATION":
                        this.clearCompletedItems();
                        break;
                    case "EVENT_CLEAR_ERROR_NOTIFICATION":
                        this.clearErrors();
                        break;
                    default:
                        Logger.warn(OfflineNotificationService.logTag, "Unhandled action type: " + actionType);
                        break;
                }

                return START_NOT_STICKY;
            }
        }

        Logger.warn(OfflineNotificationService.logTag, "Could not determine what to do with action: " + action);

        return START_NOT_STICKY;
    }

    // Removes the progress notification and requests a stop. The fields are then cleared in this
    // same call so that the next update is treated as a new item with no throttle history.
    private void resetState()
    {
        stopForeground(true);
        stopSelf();
        this.currentItem = null;
        this.lastProgress = -1;
        this.lastUpdateTime = 0;
        this.paused = false;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Detaches only if onCreate attached, so an instance that found no provider at creation
        // never detaches.
        final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();

        if(this.providerActive && provider != null)
        {
            this.providerActive = false;
            provider.detachNotificationService();
        }
    }

    // The shared base for all three notifications: silent, visible on the lock screen, and opening
    // the app's launch activity when tapped. Each caller adds its own icon, text and flags on top
    // of it.
    private NotificationCompat.Builder createNotificationBuilder()
    {
        // Build the basic notification style.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(OfflineNotificationService.this,
                getResources().getString(R.string.offline_downloads_notification_channel_id))
                .setSound(null)
                .setAutoCancel(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(OfflineNotificationService.this, 0,
                        getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));

        //only add a large icon if we have a different resource for it
        if(AppConstants.IconPair.getLargeIconResId() != AppConstants.IconPair.getSmallIconResId())
        {
            // Skipped when both ids match, so the small icon is not repeated as a large bitmap.
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), AppConstants.IconPair.getLargeIconResId()));
        }

        // Return
        return builder;
    }

    // First passes progress 1 to showProgressNotification, which drops the foreground notification
    // only if this item is the one on screen. It then adds the item to completedItems and posts a
    // summary under id MIN_VALUE+1. Because every completion reuses that id, each call replaces
    // the previous summary. The delete intent clears the list when the user swipes the summary
    // away.
    private void showCompletedNotification(OfflineItem offlineItem)
    {
        // Clear ongoing notification
        showProgressNotification(offlineItem, 1, false);

        // Append new item to queue
        if(offlineItem != null && !this.completedItems.contains(offlineItem))
        {
            // contains keeps the same item from being counted twice if its completion is reported
            // again.
            this.completedItems.add(offlineItem);
        }

        // Determine video list to show and video title to show as most recent
        int videoCount = this.completedItems.size();
        String videoTitle = null;
        // Walks newest first, so the description names the most recent completed item that has a
        // title. If none has one, videoTitle ends empty or null and the description falls back to
        // the title.
        for(final Iterator<OfflineItem> iterator = this.completedItems.descendingIterator(); iterator.hasNext(); )
        {
            final OfflineItem completedItem = iterator.next();
            if(!TextUtils.isEmpty((videoTitle = completedItem.getValue(OfflineItem.KEY_TITLE)))) break;
        }

        // Determine an appropriate title of a group of completed downloads
        final Resources resources = getResources();
        // For example, three completed items with a newest title "B" use the many-title formatted
        // with 3 and the many-description formatted with "B" and 2. Two items use the
        // two-description with a count of 1.
        final String title = videoCount <= 1 ?
                resources.getString(R.string.offline_notification_downloads_completed_title_one) :
                String.format(resources.getString(R.string.offline_notification_downloads_completed_title_many), videoCount);

        // Determine a notification description
        final String description;
        if(TextUtils.isEmpty(videoTitle)) description = title;
        else description = String.format(resources.getString(videoCount <= 1 ?
                        R.string.offline_notification_downloads_completed_description_one :
                videoCount == 2 ?
                        R.string.offline_notification_downloads_completed_description_two :
                        R.string.offline_notification_downloads_completed_description_many),
                videoTitle,
                videoCount - 1);

        // Build a complete notification
        final Notification downloadFinishedNotification = createNotificationBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(description)
                .setDeleteIntent(PendingIntent.getBroadcast(OfflineNotificationService.this, 0, OfflineNotificationReceiver.createActionIntent(OfflineNotificationService.this, "EVENT_CLEAR_DOWNLOADED_NOTIFICATION"), PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).build();

        // Post notification to manager
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Integer.MIN_VALUE + 1, downloadFinishedNotification);
    }

    // Called when the user dismisses the completed notification, so the next completion starts
    // again at a count of one.
    private void clearCompletedItems()
    {
        this.completedItems.clear();
    }

    // Matches by UID and returns false when either item is null, so a null currentItem never
    // matches a new item.
    private static boolean isSameItem(OfflineItem item1, OfflineItem item2)
    {
        return (item1 != null && item2 != null && TextUtils.equals(item1.getValueOrNull(OfflineItem.KEY_UID),
                item2.getValueOrNull(OfflineItem.KEY_UID)));
    }

    // Takes the progress from state when one is given. Otherwise it asks the download manager, and
    // a null item yields 1, which showProgressNotification treats as finished and so posts nothing
    // new.
    private void updateProgress(@Nullable final OfflineItem item, @Nullable final OfflineItem.State state, final boolean paused)
    {
        float progress;

        if(state == null)
        {
            final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();
            final OfflineDownloadManager offlineDownloadManager = provider != null ? provider.getDownloadManager() : null;
            progress = item == null ? 1 : offlineDownloadManager.getState(item).getProgress();
        }
        else
        {
            progress = state.getProgress();
        }

        this.showProgressNotification(item, progress, paused);
    }

    // Expects progress as a fraction where 1 or more means finished. Unless the throttle or the
    // repeated-pause check stops it, the call records the new state and reposts the foreground
    // notification under id MIN_VALUE.
    private void showProgressNotification(OfflineItem item, float progress, boolean paused)
    {
        final boolean sameItem = isSameItem(this.currentItem, item);

        // Dismiss notification if download has finished, don't spawn otherwise
        if(progress >= 1)
        {
            // A finished item that is not the one on screen leaves the current notification as it
            // is.
            if (sameItem) resetState();
            return;
        }

        // Determine if notification is really new progress
        final long latestTime = System.currentTimeMillis();

        if(sameItem)
        {
            // Throttle for the same item: skip the update when progress rose by less than 0.05 and
            // less than 2000 ms have passed, unless pausing. For example, after 0.40 at t=10000,
            // an update of 0.43 at t=11000 is skipped, while 0.46 at t=11000 or 0.43 at t=12000 is
            // shown.
            if(this.lastProgress + 0.05 > progress && this.lastUpdateTime + 2000 > latestTime && !paused)
            {
                return;
            }
        }

        // A second pause is dropped even when it is for a different item, since a paused
        // notification is already up.
        if(paused && this.paused) return;

        // Determine remaining downloads that need to be download
        int queuedCount = 0;
        final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();
        final OfflineDownloadManager offlineDownloadManager = (provider != null) ? provider.getDownloadManager() : null;
        if (offlineDownloadManager != null)
        {
            // The text below shows queuedCount minus one as the number waiting, and cancel-all is
            // offered only when queuedCount exceeds one.
            queuedCount = offlineDownloadManager.getQueuedCount();
        }

        // Update last status
        this.currentItem = item;
        // Recorded before building, so the next call's throttle compares against this post.
        this.lastProgress = progress;
        this.lastUpdateTime = latestTime;
        this.paused = paused;

        // Determine download Title
        final String downloadTitle = item != null ? item.getValue(OfflineItem.KEY_TITLE) : null;

        // Build a notification for current download progress
        final Resources resources = getResources();
        // The title is the item title plus the paused suffix, or a generic title when the item has
        // no name. The bar is indeterminate at 0 or while paused; otherwise, for example, 0.374
        // gives 37 of 100. Pause or resume, cancel and, when queued, cancel-all buttons are added
        // as broadcasts back to this service. startForeground keeps the service in the foreground
        // while a download runs.
        final NotificationCompat.Builder builder = createNotificationBuilder()
                .setContentTitle(!TextUtils.isEmpty(downloadTitle) ? downloadTitle + (paused ? " " +
                                resources.getString(R.string.offline_notification_download_progress_title_paused) : "") :
                                paused ? resources.getString(R.string.offline_notification_download_progress_title_no_name_paused) :
                                        resources.getString(R.string.offline_notification_download_progress_title_no_name))
                .setContentText((paused ?
                        resources.getString(R.string.offline_notification_download_progress_description_paused) :
                        resources.getString(R.string.offline_notification_download_progress_description)) +
                        (queuedCount > 1 ? " (" + String.format(resources.getString(R.string.offline_notification_download_progress_description_queued) + ")", queuedCount - 1) : ""))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setProgress(100, (int) (progress * 100), progress == 0 || paused);

        // Add pause or resume action depending on provided flag
        if(paused) builder.addAction(android.R.drawable.ic_media_play, resources.getString(R.string.resume), PendingIntent.getBroadcast(OfflineNotificationService.this, 0, OfflineNotificationReceiver.createActionIntent(OfflineNotificationService.this, "EVENT_RESUME_REQUESTED"), PendingIntent.FLAG_IMMUTABLE));
        else builder.addAction(android.R.drawable.ic_media_pause, resources.getString(R.string.pause), PendingIntent.getBroadcast(OfflineNotificationService.this, 0, OfflineNotificationReceiver.createActionIntent(OfflineNotificationService.this, "EVENT_PAUSE_REQUESTED"), PendingIntent.FLAG_IMMUTABLE));

        // Add cancel action
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, resources.getString(R.string.cancel), PendingIntent.getBroadcast(OfflineNotificationService.this, 0, OfflineNotificationReceiver.createActionIntent(OfflineNotificationService.this, "EVENT_CANCEL_REQUESTED"), PendingIntent.FLAG_IMMUTABLE));

        // Add cancel all action if necessary
        if(queuedCount > 1) builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, resources.getString(R.string.cancel_all), PendingIntent.getBroadcast(OfflineNotificationService.this, 0, OfflineNotificationReceiver.createActionIntent(OfflineNotificationService.this, "EVENT_CANCEL_ALL_REQUESTED"), PendingIntent.FLAG_IMMUTABLE));

        // Post notification to manager
        startForeground(Integer.MIN_VALUE, builder.build());
    }

    private void resumeDownloads()
    {
        final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();

        if(provider == null)
        {
            throw new IllegalStateException("Could not find configured Offline Provider");
        }

        // The progress notification is removed at once, rather than waiting for the next progress
        // update to redraw it.
        provider.resumeDownloads();

        // Dismiss ongoing notification
        stopForeground(true);
        stopSelf();
    }

    private void pauseDownloads()
    {
        final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();

        if(provider == null)
        {
            throw new IllegalStateException("Could not find configured Offline Provider");
        }

        // The notification is not changed here; it switches to the paused form only when a
        // NOTIFICATION_DOWNLOADS_PAUSED action is handled.
        provider.pauseDownloads();
    }

    // Collects UIDs into a set, so the current item is not cancelled twice when the download
    // manager also lists it as downloading.
    private void cancelDownloads(boolean includingQueuedDownloads)
    {
        // Tear down the local state first
        final Collection<String> uids = new HashSet<>();

        final OfflineItem localOfflineItem = this.currentItem;
        final String localUid = localOfflineItem != null ? localOfflineItem.getValue(OfflineItem.KEY_UID) : null;
        if(localOfflineItem != null)
        {
            if(!TextUtils.isEmpty(localUid)) uids.add(localUid);
            // Runs before any cancellation is dispatched, so the progress notification disappears
            // immediately.
            resetState();
        }

        // If we are going to cancel other downloads, add those UIDs now
        if (includingQueuedDownloads)
        {
            final OfflineProvider provider = ConfigManager.getConfig().getOfflineProvider();

            if(provider == null)
            {
                throw new IllegalStateException("Could not find configured Offline Provider");
            }

            OfflineDownloadManager offlineDownloadManager = provider.getDownloadManager();
            Collection<OfflineItem> allItems = offlineDownloadManager.getItems().values();
            for(OfflineItem item : allItems)
            {
                // Only items whose state is 1 or 2, meaning downloading, are cancelled; finished
                // and failed items are left alone.
                if(offlineDownloadManager.getState(item).isDownloading())
                {
                    String uid = item.getValue(OfflineItem.KEY_UID);
                    if(!TextUtils.isEmpty(uid)) uids.add(uid);
                    else Logger.error(OfflineNotificationService.logTag, "Encountered an OfflineItem which has not completed downloading but has no UID associated with it");
                }
            }
        }

        // Nothing to cancel without UIDs
        if(uids.isEmpty())
        {
            // Returns without stopping the service itself; resetState above has already requested
            // a stop if there was a current item.
            return;
        }

        // Process the cancellations asynchronously
        HandlerHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Dispatch a cancellation for each UID
                for(String uid : uids)
                {
                    AppActionDispatcher.cancelDownload(uid, null);
                }

                // Stop self once the cancellations have been dispatched
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Posted after the loop, so the stop is requested only once every
                        // cancellation has been dispatched.
                        stopSelf();
                    }
                });
            }
        });
    }

    // Errors share id MIN_VALUE+2, so each new error replaces a single summary notification.
    // Swiping that summary away sends EVENT_CLEAR_ERROR_NOTIFICATION, which empties both error
    // lists.
    private void showErrorNotification(OfflineItem item, String assetUid, int reason)
    {
        // Reset state
        if(this.currentItem != null && TextUtils.equals(assetUid, this.currentItem.getValue(OfflineItem.KEY_UID)))
        {
            // A stop of the item on screen ends its progress notification, even when no error is
            // shown afterwards.
            resetState();
        }

        // Stop reason 16 (also the default when none is given) shows no error
        if(reason == 16) return;

        // Add item to current list
        if(!(item != null && this.errorTitles.contains(item.getValue(OfflineItem.KEY_TITLE)))
                && !(!TextUtils.isEmpty(assetUid) && this.errorUids.contains(assetUid)))
        {
            // An error is skipped when its title or UID is already recorded. Unknown titles are
            // stored as null so they still count. For example, two stops with no item and UIDs "a"
            // and "b" leave errorTitles as [null, null] and an itemCount of 2.
            if(item != null)
            {
                this.errorTitles.add(item.getValue(OfflineItem.KEY_TITLE));
                this.errorUids.add(item.getValue(OfflineItem.KEY_UID));
            }
            else
            {
                this.errorTitles.add(null);
                if(!TextUtils.isEmpty(assetUid)) this.errorUids.add(assetUid);
            }
        }
        else
        {
            // Same error was previously reported, skipping notification
            return;
        }

        // Get current item count
        final int itemCount = this.errorTitles.size();

        // Determine suitable title
        String title = null;
        // Uses the oldest non-empty title, or null if there is none. The description is then
        // formatted with that title and the number of other errors: three errors with a title give
        // 2, and three errors without one give 3.
        for(final String t : this.errorTitles)
        {
            if(!TextUtils.isEmpty(t))
            {
                title = t;
                break;
            }
        }

        // Build a notification for current error state
        final Notification notification = createNotificationBuilder()
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(getResources().getString(R.string.offline_notification_downloads_error_title))
                .setContentText(String.format(buildErrorDescription(title, reason, itemCount), title, itemCount - (!TextUtils.isEmpty(title) ? 1 : 0)))
                .setDeleteIntent(PendingIntent.getBroadcast(OfflineNotificationService.this, 0, OfflineNotificationReceiver.createActionIntent(OfflineNotificationService.this, "EVENT_CLEAR_ERROR_NOTIFICATION"), PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();

        // Post notification to manager
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(Integer.MIN_VALUE + 2, notification);
    }

    // Chooses the format string by reason and count, where reason 5 selects the storage variants
    // and an empty title selects the no-title variants. A count of 0 is grouped with 1, although
    // showErrorNotification has always added an entry before it calls here.
    @SuppressLint("SwitchIntDef")
    private String buildErrorDescription(String title, int stopReason, int itemCount)
    {
        //storage space errors are a special case
        if(stopReason == 5)
        {
            switch(itemCount)
            {
                case 0:
                case 1:
                    return this.getResources().getString(TextUtils.isEmpty(title) ?
                            R.string.offline_notification_downloads_error_description_one_no_title_storage :
                            R.string.offline_notification_downloads_error_description_one_storage);
                default:
                    return this.getResources().getString(TextUtils.isEmpty(title) ?
                            R.string.offline_notification_downloads_error_description_many_no_title_storage :
                            R.string.offline_notification_downloads_error_description_many_storage);
            }
        }
        else
        {
            switch(itemCount)
            {
                case 0:
                case 1:
                    return this.getResources().getString(TextUtils.isEmpty(title) ?
                            R.string.offline_notification_downloads_error_description_one_no_title :
                            R.string.offline_notification_downloads_error_description_one);
                default:
                    return this.getResources().getString(TextUtils.isEmpty(title) ?
                            R.string.offline_notification_downloads_error_description_many_no_title :
                            R.string.offline_notification_downloads_error_description_many);
            }
        }
    }

    // Called when the error notification is dismissed, so later errors, including repeats of
    // earlier ones, are reported again.
    private void clearErrors()
    {
        this.errorTitles.clear();
        this.errorUids.clear();
    }
}
