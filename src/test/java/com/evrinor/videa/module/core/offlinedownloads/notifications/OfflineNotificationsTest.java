/*
 * Drives the offline-download notification service by hand. A broadcast goes to the receiver,
 * which starts the service, and startCommands feeds each started intent to a Robolectric
 * ServiceController while recording the foreground notification's title. The first test sets two
 * download states and checks the progress text, percentage, buttons, Pause and Resume, and the
 * emptying caused by Cancel all. It also checks the completion and failure notifications by their
 * ids. The second test downloads from the UI, then checks completion and a failing download.
 * Finally it checks that cancelling a download started while downloads are paused removes the item
 * and its files, even after Resume.
 */
package com.evrinor.videa.module.core.offlinedownloads.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;
import com.evrinor.videa.module.core.activities.screens.SimpleScreenActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.offlinedownloads.OfflineDownloadManager;
import com.evrinor.videa.module.core.offlinedownloads.OfflineItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineNotificationsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Each test builds the service after its configuration is loaded; deliver and startCommands
     * use it, so they must not be called before that.
     */
    private ServiceController<OfflineNotificationService> service;
    /**
     * Incremented before each startCommand, so the first start id is 1.
     */
    private int startId;
    /** The titles that the progress notification has shown. */
    private final List<String> progressTitles = new ArrayList<>();

    private static OfflineItem item(final String uid, final String title)
    {
        // The source URI is derived from the uid, so each item points at its own media file on the
        // test server.
        return new OfflineItem.Builder().setField(OfflineItem.KEY_UID, uid).setField(OfflineItem.KEY_TITLE, title)
                .setField(OfflineItem.KEY_SOURCE_URI, "http://127.0.0.1:8765/content/media/" + uid + ".m3u8")
                .setField("OfflineItem.KEY_MIME_TYPE", "application/x-mpegURL").setField(OfflineItem.KEY_FROM_UI_CONFIG, "main").build();
    }

    /** Broadcasts the intent, and hands the service each intent that the receiver starts it with. */
    private void deliver(final Intent intent)
    {
        // setPackage makes the broadcast explicit to this app, so the app's own receiver gets it.
        this.context.sendBroadcast(intent.setPackage(this.context.getPackageName()));
        this.startCommands();
    }

    /** Hands the service each intent that the receiver has started it with since; false, to wait on. */
    private boolean startCommands()
    {
        // Idling first lets the receiver run and queue the service start that the loop then reads.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started = shadowOf(this.context).getNextStartedService(); started != null; started = shadowOf(this.context).getNextStartedService())
        {
            assertEquals(OfflineNotificationService.class.getName(), started.getComponent().getClassName());
            // Each start is delivered with the next start id, as the system would number repeated
            // starts of a running service.
            this.service.withIntent(started).startCommand(0, ++this.startId);
            // Idling again lets the service's posted work update the foreground notification
            // before its title is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (foreground() != null)
            {
                this.progressTitles.add(foreground().extras.getString(Notification.EXTRA_TITLE));
            }
        }
        // The result is always false. In waitFor(() -> startCommands() || condition) this pumps
        // pending starts on every poll, while only the condition ends the wait.
        return false;
    }

    private Intent status(final String type, final OfflineItem item, final OfflineItem.State state)
    {
        // The action is the receiver's prefix followed by the event type; the item and its state
        // travel as extras.
        return new Intent(NotificationActions.getActionPrefix(this.context) + type)
                .putExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM", item).putExtra("EXTRA_NOTIFICATION_OFFLINE_ITEM_STATE", state);
    }

    private Notification foreground()
    {
        // The last notification passed to startForeground; this is null until the service goes to
        // the foreground.
        return shadowOf(this.service.get()).getLastForegroundNotification();
    }

    private static List<String> buttons(final Notification notification)
    {
        final List<String> titles = new ArrayList<>();
        for (final Notification.Action action : notification.actions)
        {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /** Taps the notification's button: its broadcast goes through the receiver to the service. */
    private void tap(final Notification notification, final String button)
    {
        // Finds the button by its title. A title that is not present gives index -1, and the array
        // access then throws.
        this.deliver(shadowOf(notification.actions[buttons(notification).indexOf(button)].actionIntent).getSavedIntent());
    }

    @Test
    public void downloadBroadcastsUpdateTheNotificationsAndItsButtonsReachTheDownloads() throws Exception
    {
        AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/resolvers.json")).setup().get());
        final OfflineDownloadManager downloads = ConfigManager.getConfig().getOfflineProvider().getDownloadManager();
        final OfflineItem sintel = item("v2", "Sintel");
        final OfflineItem tears = item("v3", "Tears of Steel");
        final OfflineItem.State halfway = new OfflineItem.State(1, null, null, 0, 0.5f);
        downloads.setState(sintel, halfway);
        downloads.setState(tears, new OfflineItem.State(1, null, null, 0, 0f));
        // The service is built only after both states are set, so the first notification sees the
        // second item queued.
        this.service = Robolectric.buildService(OfflineNotificationService.class).create();

        this.deliver(this.status("NOTIFICATION_DOWNLOAD_START", sintel, halfway));
        assertEquals("Sintel", foreground().extras.getString(Notification.EXTRA_TITLE));
        // "1 more queued" counts the second item, whose state was set with progress 0.
        assertEquals("Downloading to watch offline (1 more queued)", foreground().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(50, foreground().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(List.of("Pause", "Cancel", "Cancel all"), buttons(foreground()));

        // Pause changes the title to the paused form and turns the first button into Resume.
        this.tap(foreground(), "Pause");
        assertEquals("Sintel (paused)", foreground().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Resume", buttons(foreground()).get(0));
        this.tap(foreground(), "Resume");
        // After Resume, an update broadcast restores the plain title and the Pause button.
        this.deliver(this.status("NOTIFICATION_DOWNLOAD_UPDATE", sintel, new OfflineItem.State(1, null, null, 0, 0.6f)));
        assertEquals("Sintel", foreground().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", buttons(foreground()).get(0));

        this.tap(foreground(), "Cancel all");
        // Cancel all empties the download manager asynchronously, so the test waits rather than
        // asserting at once.
        AppTestSupport.waitFor(() -> downloads.getItems().isEmpty());

        final NotificationManager notifications = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.deliver(this.status("NOTIFICATION_DOWNLOAD_COMPLETE", sintel, null));
        // The completion notice is posted apart from the foreground notification, under this id.
        assertEquals("Sintel is ready to watch offline", shadowOf(notifications).getNotification(-2147483647).extras.getString(Notification.EXTRA_TEXT));
        this.deliver(this.status("NOTIFICATION_DOWNLOAD_STOPPED", tears, null).putExtra("EXTRA_NOTIFICATION_STOP_REASON", 5));
        // Only the start of the failure text is checked; the part after the colon is not asserted.
        assertTrue(shadowOf(notifications).getNotification(-2147483646).extras.getString(Notification.EXTRA_TEXT).startsWith("Tears of Steel could not be downloaded: "));
    }

    @Test
    public void aSavedAssetDownloadsUnderItsNotificationsAndCancelStopsOneUnderWay() throws Exception
    {
        // This test uses the actions configuration, whose screen offers the asset and its download
        // buttons.
        final SimpleScreenActivity screen = AppTestSupport.<SimpleScreenActivity>launch(AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/actions.json")).setup().get())).get();
        AppTestSupport.waitForText(screen, "Sintel");
        ScreenActivitiesTest.tap(screen, "Sintel");
        AppTestSupport.waitForText(screen, "Download");
        // The service must exist before Download is tapped, so that startCommands can feed it the
        // starts the tap causes.
        this.service = Robolectric.buildService(OfflineNotificationService.class).create();
        final NotificationManager notifications = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        ScreenActivitiesTest.tap(screen, "Download");
        // Pumps service starts until the completion notice appears, recording each progress title
        // along the way.
        AppTestSupport.waitFor(() -> this.startCommands() || shadowOf(notifications).getNotification(-2147483647) != null);
        assertTrue(this.progressTitles.contains("Sintel"));
        assertEquals("Sintel is ready to watch offline", shadowOf(notifications).getNotification(-2147483647).extras.getString(Notification.EXTRA_TEXT));
        final OfflineDownloadManager downloads = ConfigManager.getConfig().getOfflineProvider().getDownloadManager();
        // A finished download reports progress of exactly 1, checked with a tolerance of zero.
        assertEquals(1f, downloads.getState(downloads.getItems().get("v2")).getProgress(), 0f);

        // This button leads to a failed download, which is reported under the second notification
        // id.
        ScreenActivitiesTest.tap(screen, "DownloadMissing");
        AppTestSupport.waitFor(() -> this.startCommands() || shadowOf(notifications).getNotification(-2147483646) != null);
        assertTrue(shadowOf(notifications).getNotification(-2147483646).extras.getString(Notification.EXTRA_TEXT).startsWith("Sintel could not be downloaded"));

        // While downloads are paused, a new one stays under way until the notification's Cancel.
        this.deliver(OfflineNotificationReceiver.createActionIntent(this.context, "EVENT_PAUSE_REQUESTED"));
        // Cleared so that only titles shown after this point are counted.
        this.progressTitles.clear();
        ScreenActivitiesTest.tap(screen, "Download");
        AppTestSupport.waitFor(() -> this.startCommands() || this.progressTitles.contains("Sintel"));
        // The new download still counts as downloading although downloads were paused just before.
        assertTrue(downloads.getState(downloads.getItems().get("v2")).isDownloading());
        this.tap(foreground(), "Cancel");
        // The Cancel tap reaches the manager through the receiver and the service; pumping
        // continues until the items are gone.
        AppTestSupport.waitFor(() -> this.startCommands() || downloads.getItems().isEmpty());
        this.deliver(OfflineNotificationReceiver.createActionIntent(this.context, "EVENT_RESUME_REQUESTED"));
        // The pause gives any work triggered by Resume time to start before one more round of
        // starts is handed to the service.
        Thread.sleep(200);
        this.startCommands();
        assertTrue(downloads.getItems().isEmpty());
        // The cancelled download's files under offline/v2 must be gone as well as its entry.
        assertFalse(new File(this.context.getFilesDir(), "offline/v2").exists());
        // The earlier completion notice is still shown, so cancelling the later download did not
        // replace it.
        assertEquals("Sintel is ready to watch offline", shadowOf(notifications).getNotification(-2147483647).extras.getString(Notification.EXTRA_TEXT));
    }
}
