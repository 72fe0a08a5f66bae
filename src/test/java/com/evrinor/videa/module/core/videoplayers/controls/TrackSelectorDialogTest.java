/*
 * Exercises the track selector dialog on a Robolectric activity. Each test opens the dialog
 * through open(), whose callback appends every reported pick to the shared picked list. The tests
 * then drive the tabs or rows, and compare that list or the shown views with what is expected. The
 * first test closes the dialog and reopens it to check that the selected tab carries over. A
 * separate test checks that a parcelled track is still equal to the track it was written from.
 */
package com.evrinor.videa.module.core.videoplayers.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.TelevisionApp;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;
import com.evrinor.videa.module.core.videoplayers.VideoPlayerTrack;
import com.evrinor.videa.module.core.videoplayers.VideoPlayerTrackImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectorDialogTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Each pick is recorded as "type:name", or "type:null" when no track is given, so an assertion
     * can compare the whole ordered list at once; the list is fresh for each test.
     */
    private final List<String> picked = new ArrayList<>();

    /**
     * Builds the dialog with a callback that records picks into picked, and shows it under the tag
     * "tracks". It returns only after pending fragment transactions have run, so the caller can
     * use getDialog() at once.
     */
    private TrackSelectorDialog open(final AppCompatActivity screen, final TrackSelectorDialog.VideoPlayerTrackSet audio, final TrackSelectorDialog.VideoPlayerTrackSet text)
    {
        final TrackSelectorDialog dialog = TrackSelectorDialog.newInstance(audio, text, new TrackSelectorDialog.Callback()
        {
            @Override
            public void onTrackChanged(final int trackType, final VideoPlayerTrack newTrack)
            {
                // A null newTrack is what the "None" row reports, and it is recorded as, for
                // example, TRACK_TYPE_TEXT + ":null".
                TrackSelectorDialogTest.this.picked.add(trackType + ":" + ((newTrack != null) ? newTrack.getDisplayName(screen) : null));
            }

            // Dismissals are not recorded, so picked holds only track changes.
            @Override
            public void onDismiss()
            {
            }
        });
        DialogHelper.showDialog(screen, "tracks", dialog);
        // Runs any transaction the show committed now, so the dialog fragment and its window exist
        // before this method returns.
        screen.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void theDialogListsEachKindOfTrackReportsThePickedOneAndRemembersTheTab() throws Exception
    {
        final AppCompatActivity screen = AppTestSupport.<AppCompatActivity>launch(AppTestSupport.startApp()).get();
        // The same instance is both the only text track and the second argument of the text set,
        // where the audio set below passes null.
        final VideoPlayerTrack english = new VideoPlayerTrackImpl(TrackSelectorDialog.TRACK_TYPE_TEXT, 0, "en", "English");
        final TrackSelectorDialog.VideoPlayerTrackSet audio = new TrackSelectorDialog.VideoPlayerTrackSet(
                new VideoPlayerTrack[]{new VideoPlayerTrackImpl(TrackSelectorDialog.TRACK_TYPE_AUDIO, 0, "fr", "Fran\u00e7ais")}, null);
        final TrackSelectorDialog.VideoPlayerTrackSet text = new TrackSelectorDialog.VideoPlayerTrackSet(new VideoPlayerTrack[]{english}, english);

        TrackSelectorDialog dialog = this.open(screen, audio, text);
        final View content = dialog.getDialog().getWindow().getDecorView();
        ((TabLayout) content.findViewById(R.id.track_tab_layout)).getTabAt(0).select();
        // Tab 0 holds the audio tracks; the test waits until the single audio name is on screen
        // before going on.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(content).contains("Fran\u00e7ais"));
        ((TabLayout) content.findViewById(R.id.track_tab_layout)).getTabAt(1).select();
        // The text tab lists a "None" entry besides the tracks themselves.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(content).containsAll(List.of("None", "English")));
        // Picking "None" must report the text type with a null track, as the next line asserts.
        ScreenActivitiesTest.find(content, "None").performClick();
        assertEquals(List.of(TrackSelectorDialog.TRACK_TYPE_TEXT + ":null"), this.picked);
        // Closing and running the pending transactions fully removes this dialog before a new one
        // opens.
        content.findViewById(R.id.close).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();

        // The reopened dialog gets no audio tracks but the same text set.
        dialog = this.open(screen, new TrackSelectorDialog.VideoPlayerTrackSet(new VideoPlayerTrack[0], null), text);
        final View reopened = dialog.getDialog().getWindow().getDecorView();
        // The text tab was the last one used before closing, so the new instance is expected to
        // open on position 1.
        assertEquals(1, ((TabLayout) reopened.findViewById(R.id.track_tab_layout)).getSelectedTabPosition());
        ((TabLayout) reopened.findViewById(R.id.track_tab_layout)).getTabAt(0).select();
        // With an empty audio set, the audio tab shows its error view instead of a populated list:
        // the recycler has no adapter.
        assertTrue(reopened.findViewById(R.id.tracks_error).isShown());
        assertNull(((android.support.v7.widget.RecyclerView) reopened.findViewById(R.id.tracks_recycler)).getAdapter());
    }

    @Test
    public void aTrackBackFromAParcelIsFoundInASetOfTheOriginals()
    {
        final VideoPlayerTrackImpl english = new VideoPlayerTrackImpl(TrackSelectorDialog.TRACK_TYPE_TEXT, 0, "en", "English");
        final Parcel parcel = Parcel.obtain();
        english.writeToParcel(parcel, 0);
        // Rewinds to the start so the read begins at the written data and not at its end.
        parcel.setDataPosition(0);
        // A HashSet lookup succeeds only if the copy's equals and hashCode both agree with the
        // original's.
        assertTrue(new HashSet<>(List.of(english)).contains(VideoPlayerTrackImpl.CREATOR.createFromParcel(parcel)));
    }

    /**
     * Under the television application class, the kinds of track are shown as rows of a list
     * instead of tabs.
     */
    @Test
    @Config(application = TelevisionApp.class)
    public void onTelevisionTheKindsAreAListAndThePickedTrackIsReported() throws Exception
    {
        final AppCompatActivity screen = AppTestSupport.<AppCompatActivity>launch(AppTestSupport.startApp()).get();
        final VideoPlayerTrack english = new VideoPlayerTrackImpl(TrackSelectorDialog.TRACK_TYPE_TEXT, 0, "en", "English");
        final TrackSelectorDialog dialog = this.open(screen, new TrackSelectorDialog.VideoPlayerTrackSet(new VideoPlayerTrack[0], null),
                new TrackSelectorDialog.VideoPlayerTrackSet(new VideoPlayerTrack[]{english}, null));
        final View content = dialog.getDialog().getWindow().getDecorView();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(content).containsAll(List.of("Audio", "Subtitles")));
        ((View) ScreenActivitiesTest.find(content, "Subtitles").getParent()).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(content).contains("English"));
        ((View) ScreenActivitiesTest.find(content, "English").getParent()).performClick();
        // On this layout, picking a track reports it by its display name.
        assertEquals(List.of(TrackSelectorDialog.TRACK_TYPE_TEXT + ":English"), this.picked);
    }
}
