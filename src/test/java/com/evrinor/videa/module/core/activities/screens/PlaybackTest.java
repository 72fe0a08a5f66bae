/*
 * Checks that the Play button opens the configured player with the asset's PlayableAssetInfo, and
 * that this info survives being built again and sent through an Intent. The play helper taps an
 * asset and then Play, and returns the player fragment tagged player. The tests read its asset
 * info: the stream URI and type, duration, live flag and next asset. They then add captions with
 * the builder and round-trip the info through a Parcel.
 */
package com.evrinor.videa.module.core.activities.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.videoplayers.StreamingTypes;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.evrinor.videa.stubs.player.StandInPlayerFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Opens the asset from the first screen and taps Play, as a user does; returns the player. */
    public static StandInPlayerFragment play(final ToolbarScreenActivity screen, final String title) throws Exception
    {
        AppTestSupport.waitForText(screen, title);
        ScreenActivitiesTest.tap(screen, title);
        AppTestSupport.waitForText(screen, "Play");
        ScreenActivitiesTest.tap(screen, "Play");
        AppTestSupport.waitForText(screen, "Playing: " + title);
        return (StandInPlayerFragment) screen.getSupportFragmentManager().findFragmentByTag("player");
    }

    @Test
    public void thePlayButtonOpensTheConfiguredPlayerWithTheAssetsPlayableInfo() throws Exception
    {
        // startApp returns the first screen's intent, which is launched as a
        // ToolbarScreenActivity.
        final ToolbarScreenActivity screen = AppTestSupport.<ToolbarScreenActivity>launch(AppTestSupport.startApp()).get();
        final StandInPlayerFragment player = play(screen, "Sintel");
        assertNotNull(player);
        final PlayableAssetInfo info = player.getAsset();
        assertEquals("http://127.0.0.1:8765/content/media/sintel.m3u8", info.getLocationAndFormat().getUri().toString());
        assertEquals(StreamingTypes.HLS, info.getLocationAndFormat().getStreamingType());
        // 888000 ms is 888 s, or 14 min 48 s.
        assertEquals(888000L, info.getDuration(TimeUnit.MILLISECONDS));
        assertTrue(!info.isLive());
        assertTrue(screen.isPlayerVisible());
        // The configured collection plays on after the asset.
        assertEquals("Big Buck Bunny", info.getNextAsset().getTitle());
    }

    @Test
    public void aLiveAssetStartsAtZeroAndItsPlayableInfoTravelsInAnIntent() throws Exception
    {
        final PlayableAssetInfo played = play(AppTestSupport.<ToolbarScreenActivity>launch(AppTestSupport.startApp()).get(), "News Live").getAsset();
        // A player module adds the captions that it finds to what the configuration gives; the
        // info it started from, and one built before, keep theirs.
        final PlayableAssetInfo.PlayableAssetInfoBuilder builder = new PlayableAssetInfo.PlayableAssetInfoBuilder(played);
        final PlayableAssetInfo before = builder.build();
        final PlayableAssetInfo info = builder.addCaptions(new PlayableAssetInfo.CaptionsData.CaptionsDataBuilder()
                .setLocation("http://127.0.0.1:8765/content/media/news.vtt").setFormat("text/vtt").setLanguageCode("en").build()).build();
        assertEquals(0, played.getCaptions().size());
        assertEquals(0, before.getCaptions().size());
        assertTrue(info.isLive());
        // When true is passed, a live asset resolves its start position to 0.
        assertEquals(0, info.resolveInitialPosition(true, TimeUnit.MILLISECONDS));

        final Parcel parcel = Parcel.obtain();
        // The intent goes through a Parcel as it would between processes. It is written, rewound
        // to position 0 and read back, and the extras class loader is set so that
        // PlayableAssetInfo can be rebuilt.
        new Intent().putExtra("asset", info).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(PlayableAssetInfo.class.getClassLoader());
        final PlayableAssetInfo travelled = received.getParcelableExtra("asset");
        assertEquals("News Live", travelled.getTitle());
        assertEquals("http://127.0.0.1:8765/content/media/news.m3u8", travelled.getResolvedUri().toString());
        assertEquals(StreamingTypes.HLS, travelled.getLocationAndFormat().getStreamingType());
        assertTrue(travelled.isLive());
        assertEquals("l1", travelled.getAsset().getAssetId());
        // The caption added through the builder survives the trip.
        assertEquals(1, travelled.getCaptions().size());
        // The configured thumbnail travels as image 0.
        final Parcel state = Parcel.obtain();
        // PlayableAssetInfo writes its state as a Bundle at the start of the parcel, so reading
        // one Bundle back gives its fields by key.
        travelled.writeToParcel(state, 0);
        state.setDataPosition(0);
        final ArrayList<PlayableAssetInfo.PlayableAssetImage> images = state.readBundle(PlayableAssetInfo.class.getClassLoader())
                .getParcelableArrayList("PlayableAssetDataResolutionFactory.PLAYBACK_INFO_FIELD_ASSET_IMAGES");
        assertEquals(0, images.get(0).getId());
    }
}
