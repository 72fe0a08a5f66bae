/*
 * Tests of the configured actions: before each test, the detail screen of an actions configuration
 * is opened, and the private tap helper clicks a labelled button and waits for the value that the
 * button's follow-up actions store under "done." plus the label. The tests then check each
 * action's side effects in the local and session value stores, the local database, the favourites,
 * offline and watch-history providers, the intents the activity started and the list of sent
 * analytics. bind evaluates a binding with a DataBinder that holds no bindable of its own.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.activities.screens.BaseScreenActivity;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;
import com.evrinor.videa.module.core.activities.screens.SimpleScreenActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.StateBindable;
import com.evrinor.videa.module.core.databinding.bindables.ValueBindable;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.module.core.offline.storage.local.OfflineStore;
import com.evrinor.videa.module.core.storage.local.LocalDatabase;
import com.evrinor.videa.stubs.analytics.StandInAnalytics;
import com.evrinor.videa.stubs.player.StandInPlayerFragment;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/** Each action, configured on a button of the test configuration's detail screen and tapped. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Set in openSintelsDetail before every test, so each test starts on the detail screen over
     * the home screen.
     */
    private SimpleScreenActivity screen;

    @Before
    public void openSintelsDetail() throws Exception
    {
        this.screen = AppTestSupport.<SimpleScreenActivity>launch(AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/actions.json")).setup().get())).get();
        // Waits for the home list, opens the detail item, then waits for one of the detail buttons
        // to show that the screen was built.
        AppTestSupport.waitForText(this.screen, "Sintel");
        ScreenActivitiesTest.tap(this.screen, "Sintel");
        AppTestSupport.waitForText(this.screen, "Link");
    }

    /** Taps the button and returns what its follow-up actions stored: "ok" or "fail". */
    private String tap(final String label) throws Exception
    {
        // The key is reset first, so a result left by an earlier tap of the same label cannot end
        // the wait before this tap has run.
        ValueBindable.getLocal().put("done." + label, null);
        ScreenActivitiesTest.tap(this.screen, label);
        // Polls until the follow-up actions store "ok" or "fail"; an action that stores nothing
        // keeps this waiting.
        AppTestSupport.waitFor(() -> ValueBindable.getLocal().evaluate("done." + label) != null);
        return ValueBindable.getLocal().evaluate("done." + label);
    }

    private static String bind(final String text)
    {
        // The builder gets no bindable, so only app-level paths such as {app.local.note} resolve.
        return new DataBinder.Builder().build().evaluate(text);
    }

    @Test
    public void screenActionsChangeWhatTheScreenShows() throws Exception
    {
        assertEquals("ok", this.tap("Collapse"));
        // Collapse hides the title text and Expand below shows it again.
        assertFalse(AppTestSupport.texts(this.screen.getWindow().getDecorView()).contains("Sintel"));
        assertEquals("ok", this.tap("Expand"));
        assertTrue(AppTestSupport.texts(this.screen.getWindow().getDecorView()).contains("Sintel"));
        assertEquals("ok", this.tap("Pick"));
        final java.util.ArrayList<View> titles = new java.util.ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
        // word, ignoring case, so the check only needs one shown and selected match among them.
        this.screen.getWindow().getDecorView().findViewsWithText(titles, "Sintel", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(titles.stream().anyMatch(view -> view.isShown() && view.isSelected()));
        assertEquals("ok", this.tap("Keyboard"));

        assertEquals("ok", this.tap("Timer"));
        // The timer action leaves a value under the session key timer.watch.
        assertNotNull(StateBindable.getSession().evaluate("timer.watch"));

        assertEquals("ok", this.tap("Info"));
        // The latest dialog is the modal that Info opened.
        final Dialog modal = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(modal.getWindow().getDecorView()).contains("About Sintel"));
        ((View) ScreenActivitiesTest.find(modal.getWindow().getDecorView(), "Close").getParent()).performClick();
        // Clicking Close dismisses the modal before the next tap.
        AppTestSupport.waitFor(() -> !modal.isShowing());
        // An action that cannot run reports "fail" through its follow-up action.
        assertEquals("fail", this.tap("Missing"));

        // Confirm is stepped through here rather than with the tap helper, because its result only
        // arrives after the dialog's positive button is clicked, which that helper's wait never
        // does.
        ValueBindable.getLocal().put("done.Confirm", null);
        ScreenActivitiesTest.tap(this.screen, "Confirm");
        // Waits for an AlertDialog specifically, since the Info modal can still be the latest
        // dialog until the challenge appears.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        final AlertDialog challenge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(challenge.getWindow().getDecorView()).contains("Sure?"));
        challenge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> "ok".equals(ValueBindable.getLocal().evaluate("done.Confirm")));

        // Detail over home gives two entries; the Back action pops one.
        assertEquals(2, this.screen.getBackStackCount());
        assertEquals("ok", this.tap("Back"));
        assertEquals(1, this.screen.getBackStackCount());
    }

    @Test
    public void aPlaylistWhoseItemCannotBeBuiltLeavesTheAssetToPlayAlone() throws Exception
    {
        ScreenActivitiesTest.tap(this.screen, "PlayOn");
        // PlayOn stores no result to wait on, so the test waits for the player fragment under its
        // tag.
        AppTestSupport.waitFor(() -> this.screen.getSupportFragmentManager().findFragmentByTag(BaseScreenActivity.PLAYER_TAG) != null);
        final StandInPlayerFragment player = (StandInPlayerFragment) this.screen.getSupportFragmentManager().findFragmentByTag(BaseScreenActivity.PLAYER_TAG);
        assertEquals("Sintel", player.getAsset().getTitle());
        // The playlist item could not be built, so the asset has no next asset and plays alone.
        assertNull(player.getAsset().getNextAsset());
    }

    @Test
    public void anUpdateWhoseDataHoldsNoMapTravelsInAParcel() throws Exception
    {
        final Parcel parcel = Parcel.obtain();
        // The data object holds no keys. setDataPosition(0) rewinds the parcel so that reading
        // starts at the written data and not at its end.
        new UpdateUserAction(new JsonParser().parse("{\"type\":\"UpdateUser\",\"data\":{}}").getAsJsonObject()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(UpdateUserAction.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void storageActionsStoreWhatThenBinds() throws Exception
    {
        assertEquals("ok", this.tap("Flag"));
        // The binding resolves the key flag.v2 in the local store and gives "true".
        assertEquals("true", bind("{app.local.flag.v2}"));
        assertEquals("ok", this.tap("Note"));
        assertEquals("Sintel", bind("{app.local.note}"));
        // The screen shows the stored value again: it watches the key.
        AppTestSupport.waitForText(this.screen, "Note: Sintel");
        assertEquals("ok", this.tap("Forget"));
        // Read straight from the store, a removed key is null, whereas a binding of a missing app
        // path gives an empty string.
        assertEquals(null, ValueBindable.getLocal().evaluate("note"));
        assertEquals("ok", this.tap("Session"));
        assertEquals("v2", bind("{app.session.seen}"));

        assertEquals("ok", this.tap("Keep"));
        // The database outlives each test's app, so other tests' uids may stand beside this one's.
        assertTrue(LocalDatabase.DatabaseManager.getInstance().findUids("uid", "saved").contains("v2"));
        assertEquals("ok", this.tap("Drop"));
        assertFalse(LocalDatabase.DatabaseManager.getInstance().findUids("uid", "saved").contains("v2"));

        assertEquals("ok", this.tap("Like"));
        // Like raises the favourite count to 1 and Unlike takes it back to 0.
        assertEquals(1, ConfigManager.getInstance().getFavouritesProvider().getFavouriteCount());
        assertEquals("ok", this.tap("Unlike"));
        assertEquals(0, ConfigManager.getInstance().getFavouritesProvider().getFavouriteCount());

        assertEquals("ok", this.tap("Download"));
        // The first entry of the downloads group carries the title; after Delete, the group itself
        // is gone and getGroup returns null.
        assertEquals("Sintel", OfflineStore.getInstance().getGroup("downloads").get(0).evaluate("title"));
        assertEquals("ok", this.tap("Delete"));
        assertEquals(null, OfflineStore.getInstance().getGroup("downloads"));

        // Playing commits a watch-history entry, which Unwatch removes.
        ScreenActivitiesTest.tap(this.screen, "Play");
        final WatchHistoryProvider history = ConfigManager.getInstance().getWatchHistoryProvider();
        // The watch-history entry is committed asynchronously after playback starts, so the test
        // polls for it.
        AppTestSupport.waitFor(() -> history.getEntry("sintel") != null);
        assertEquals("ok", this.tap("Unwatch"));
        assertNull(history.getEntry("sintel"));
        // Storing a note and a like again gives Clear something to remove, which the "Likes 1" and
        // then "Likes 0" texts confirm.
        assertEquals("ok", this.tap("Note"));
        assertEquals("ok", this.tap("Like"));
        AppTestSupport.waitForText(this.screen, "Likes 1");
        assertEquals("ok", this.tap("Clear"));
        assertEquals(null, ValueBindable.getLocal().evaluate("note"));
        AppTestSupport.waitForText(this.screen, "Likes 0");
    }

    @Test
    public void identityActionsSignUpAndInThroughTheSignInService() throws Exception
    {
        // The order matters: Profile fails before any sign-up, a second sign-up with the same
        // details fails, and a wrong password leaves signedIn reading "false" until SignIn
        // succeeds, after which Profile passes.
        assertEquals("fail", this.tap("NoName"));
        assertEquals("fail", this.tap("Profile"));
        assertEquals("ok", this.tap("SignUp"));
        assertEquals("true", bind("{app.user.signedIn}"));
        assertEquals("fail", this.tap("SignUpAgain"));
        assertEquals("fail", this.tap("WrongPassword"));
        assertEquals("false", bind("{app.user.signedIn}"));
        assertEquals("ok", this.tap("SignIn"));
        assertEquals("true", bind("{app.user.signedIn}"));
        assertEquals("ok", this.tap("Reset"));
        assertEquals("fail", this.tap("ResetUnknown"));
        assertEquals("ok", this.tap("Update"));
        assertEquals("ok", this.tap("Profile"));
    }

    @Test
    public void aPurchaseStaysUnpaid() throws Exception
    {
        // The purchase fails and the entitlement stays false; the backquotes quote the key inside
        // the binding path.
        assertEquals("fail", this.tap("Buy"));
        assertEquals("false", bind("{app.purchases.`sku1`.entitled}"));
    }

    @Test
    public void otherAppsAndAnalyticsReceiveWhatTheActionsSend() throws Exception
    {
        assertEquals("ok", this.tap("Link"));
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each call
        // below reads the intent of the action just tapped.
        assertEquals(Uri.parse("https://example.org/watch/v2"), shadowOf(this.screen).getNextStartedActivity().getData());

        assertEquals("ok", this.tap("Share"));
        final Intent chooser = shadowOf(this.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser, and the shared text travels in the inner intent under
        // EXTRA_INTENT.
        assertEquals("https://example.org/share/v2", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("ok", this.tap("Calendar"));
        final Intent event = shadowOf(this.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Sintel", event.getStringExtra(CalendarContract.Events.TITLE));
        // Expected times are parsed in the JVM default time zone, so they match only if the action
        // reads its configured times in that same zone. The end lies 90 minutes after the begin,
        // which is 5,400,000 ms.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        assertEquals(format.parse("2026-12-24 20:00").getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("2026-12-24 21:30").getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // A date that cannot be parsed makes the calendar action fail.
        assertEquals("fail", this.tap("BadDate"));

        assertEquals("ok", this.tap("Track"));
        assertEquals("ok", this.tap("View"));
        final java.util.List<String> sent = StandInAnalytics.getInstance().getSent();
        // Only the last two entries are compared, so entries sent earlier are ignored; Track sends
        // the event and View sends the screen, in that order.
        assertEquals(Arrays.asList("event:tapped", "screen:detail"), sent.subList(sent.size() - 2, sent.size()));
    }
}
