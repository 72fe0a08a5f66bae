package com.evrinor.videa.module.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.screens.PlaybackTest;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;
import com.evrinor.videa.module.core.activities.screens.ToolbarScreenActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.stubs.player.StandInPlayerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WatchHistoryTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Taps Play, waits until the screen shows that playback has begun, and returns the fragment
     * tagged "player".
     */
    private static StandInPlayerFragment play(final ToolbarScreenActivity screen) throws Exception
    {
        ScreenActivitiesTest.tap(screen, "Play");
        AppTestSupport.waitForText(screen, "Playing: Sintel");
        return (StandInPlayerFragment) screen.getSupportFragmentManager().findFragmentByTag("player");
    }

    @Test
    public void playbackCommitsEntriesAsConfiguredAndACompletedAssetRestarts() throws Exception
    {
        final ToolbarScreenActivity screen = AppTestSupport.<ToolbarScreenActivity>launch(AppTestSupport.startApp()).get();
        StandInPlayerFragment player = PlaybackTest.play(screen, "Sintel");
        final WatchHistoryProvider history = ConfigManager.getInstance().getWatchHistoryProvider();
        final String uid = player.getAsset().getAssetId();

        // Ten seconds of looper time leave the stored position at 1000 ms. One more second gives
        // 11000, so the entry lags behind playback and is written on a schedule.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1000, history.getEntry(uid).getPositionMs());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(11000, history.getEntry(uid).getPositionMs());
        assertEquals(Arrays.asList(uid), history.listEntryIds(null, true));

        // Seeking to 12000 alone does not write the entry, which stays at 11000. The pause below
        // writes 12000.
        player.seekTo(12000);
        assertEquals(11000, history.getEntry(uid).getPositionMs());
        player.pause();
        assertEquals(12000, history.getEntry(uid).getPositionMs());
        // A seek to 880000 is written straight away, as the next assertion shows.
        player.seekTo(880000);
        assertEquals(880000, history.getEntry(uid).getPositionMs());
        player.stop();

        player = play(screen);
        // The last stored position was 880000, near the end of the asset, so replaying it resolves
        // to a start position of 0.
        assertEquals(0, player.getAsset().resolveInitialPosition(true, TimeUnit.MILLISECONDS));

        history.deleteWatchHistory(uid);
        assertNull(history.getEntry(uid));
    }
}
