/*
 * Robolectric tests of the dropdown on the actions configuration's first screen: open waits until
 * the dropdown shows its first item and a binding shows index 0, tapping the shown item opens a
 * list in the newest window, and picking an item updates the shown text and the bound index and
 * closes that window. Further tests cover two picks without a looper turn between them, a
 * child-count binding, and the television application class, where the list opens in a dialog and
 * the dropdown scales while its item has focus.
 */
package com.evrinor.videa.module.core.components.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.TelevisionApp;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;
import com.evrinor.videa.module.core.activities.screens.SimpleScreenActivity;
import com.evrinor.videa.module.core.components.viewgroups.ComponentViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DropdownTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The view of the window opened last, such as a popup. */
    private static View topWindow()
    {
        // The last entry of the window list is the window added most recently; an empty list would
        // throw.
        final List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** The test configuration's first screen, once its dropdown shows its first item. */
    private static SimpleScreenActivity open() throws Exception
    {
        final SimpleScreenActivity screen = AppTestSupport.<SimpleScreenActivity>launch(AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/actions.json")).setup().get())).get();
        AppTestSupport.waitForText(screen, "One");
        // The bound index starts at 0 for the first item.
        AppTestSupport.waitForText(screen, "Picked 0");
        return screen;
    }

    /** Opens the dropdown of the test configuration's first screen, picks the second item and checks the screen shows it. */
    private static void pickTheSecondItem() throws Exception
    {
        final SimpleScreenActivity screen = open();

        ScreenActivitiesTest.tap(screen, "One");
        // Waits until the list window exists and shows its items.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(topWindow()).contains("Item Two"));
        // Captured before the pick so the test can check afterwards that the list window was
        // detached.
        final View selector = topWindow();
        ((View) ScreenActivitiesTest.find(selector, "Item Two").getParent()).performClick();
        AppTestSupport.waitForText(screen, "Two");
        AppTestSupport.waitForText(screen, "Picked 1");
        assertFalse(selector.isAttachedToWindow());
    }

    @Test
    public void theDropdownShowsItsFirstItemOpensItsListAndShowsThePickedOne() throws Exception
    {
        pickTheSecondItem();
    }

    @Test
    public void aSecondPickWhileTheFirstIsStillRenderingShowsTheSecond() throws Exception
    {
        final SimpleScreenActivity screen = open();
        ScreenActivitiesTest.tap(screen, "One");
        AppTestSupport.waitFor(() -> AppTestSupport.texts(topWindow()).contains("Item Two"));
        final View selector = topWindow();
        // Item One is captured before Two is clicked, since that click closes the list.
        final View one = (View) ScreenActivitiesTest.find(selector, "Item One").getParent();
        // No main-thread turn between the two picks, so the first one's render has not been shown.
        ((View) ScreenActivitiesTest.find(selector, "Item Two").getParent()).performClick();
        // No looper turn runs between the two clicks, so the second pick lands while the first
        // one's render is still pending.
        one.performClick();
        AppTestSupport.waitForText(screen, "One");
        AppTestSupport.waitForText(screen, "Picked 0");
        // texts compares whole strings, so "Item Two" in any other window would not count as a
        // match.
        assertFalse(AppTestSupport.texts(screen.getWindow().getDecorView()).contains("Two"));
    }

    @Test
    public void aBindingToTheChildCountAloneCountsTheLoadedItemsAndTheShownOne() throws Exception
    {
        AppTestSupport.waitForText(open(), "Count 3");
    }

    @Test
    @Config(application = TelevisionApp.class)
    public void onTelevisionTheListOpensInADialog() throws Exception
    {
        pickTheSecondItem();
        // On television the list is shown as a dialog, so there is a latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() != null);
    }

    @Test
    @Config(application = TelevisionApp.class)
    public void onTelevisionTheDropdownShowsFocusWhileItsItemHasIt() throws Exception
    {
        // Leaves touch mode so requestFocus can give focus as a D-pad would.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        final SimpleScreenActivity screen = open();
        final View item = (View) ScreenActivitiesTest.find(screen.getWindow().getDecorView(), "One").getParent();
        View dropdown = (View) item.getParent();
        // Walks up from the item to the nearest ComponentViewGroup; without such an ancestor the
        // cast to View fails at the window root.
        while (!(dropdown instanceof ComponentViewGroup))
        {
            dropdown = (View) dropdown.getParent();
        }
        assertTrue(item.requestFocus());
        // One second of idling lets the focus scale animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1.1f, dropdown.getScaleX(), 0.001f);
        // A component without selection shows no focus of its own.
        assertEquals(1f, item.getScaleX(), 0.001f);

        AppTestSupport.waitForText(screen, "Sintel");
        // Moving focus to another component returns the dropdown to scale 1.
        assertTrue(((View) ScreenActivitiesTest.find(screen.getWindow().getDecorView(), "Sintel").getParent()).requestFocus());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1f, dropdown.getScaleX(), 0.001f);
    }
}
