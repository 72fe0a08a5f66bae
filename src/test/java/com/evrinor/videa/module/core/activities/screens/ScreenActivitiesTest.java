/*
 * Robolectric tests that start the app, drive its screen activities by finding views by their
 * exact shown text and clicking them, then check the back stack count, toolbar texts and menu, the
 * up arrow, the error dialog and the configured toolbar colours. The static find and tap helpers
 * are also called from the action and dropdown tests. Each test launches its own screen through
 * AppTestSupport, whose JUnit rule wraps every test here, and waits on shown text before asserting
 * because screens fill in asynchronously.
 */
package com.evrinor.videa.module.core.activities.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.activities.StartFlowTest;
import com.evrinor.videa.module.core.helpers.ScreenHistoryHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenActivitiesTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Depth-first, pre-order search from the given view: it returns the first TextView whose whole
     * text equals the argument, or null when none does. Matching is exact, so "Sin" never finds
     * "Sintel". The text must not be null, because equals is called on it. The loop test rechecks
     * instanceof on every pass, so a leaf view runs zero iterations.
     */
    public static View find(final View view, final String text)
    {
        // A matching TextView is returned before any children are searched, so a matching parent
        // wins over a matching descendant.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            final View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Taps the component that shows the text, as a user would. */
    public static void tap(final Activity activity, final String text)
    {
        ((View) find(activity.getWindow().getDecorView(), text).getParent()).performClick();
    }

    @Test
    public void toolbarScreenShowsTheConfiguredScreenAndNavigates() throws Exception
    {
        // The history outlives each test's app: a screen that an earlier test left on top would make
        // this test's first push a repeat, which the helper leaves out.
        final ScreenHistoryHelper helper = ScreenHistoryHelper.getInstance();
        // The private field is reached by reflection, so renaming it makes getDeclaredField throw
        // and fail the test; the cast assumes the field holds a List.
        final Field entries = ScreenHistoryHelper.class.getDeclaredField("history");
        entries.setAccessible(true);
        // The clear runs under the helper's monitor, so it cannot interleave with code that
        // synchronizes on the same instance.
        synchronized (helper)
        {
            ((List<?>) entries.get(helper)).clear();
        }
        // Both lists are synchronized because the listener may run off the main thread while the
        // test thread reads them.
        final List<String> history = Collections.synchronizedList(new ArrayList<String>());
        final List<Boolean> onMain = Collections.synchronizedList(new ArrayList<Boolean>());
        helper.addListener(entry -> {
            history.add(entry.toString());
            // Records, for each callback, whether it ran on the main looper; the last assertion
            // requires that none did.
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });

        final ToolbarScreenActivity screen = AppTestSupport.<ToolbarScreenActivity>launch(AppTestSupport.startApp()).get();
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        assertTrue(AppTestSupport.texts(screen.getWindow().getDecorView()).contains("Featured"));
        assertTrue(AppTestSupport.texts(screen.getWindow().getDecorView()).contains("Videa"));
        // Only the home screen is on the back stack at first.
        assertEquals(1, screen.getBackStackCount());

        // tap clicks the parent of the matching text view, which is the component that takes the
        // click.
        tap(screen, "Sintel");
        AppTestSupport.waitForText(screen, "A girl searches for her baby dragon.");
        // Opening the detail screen pushes a second back stack entry.
        assertEquals(2, screen.getBackStackCount());
        assertTrue(AppTestSupport.texts(screen.findViewById(com.evrinor.videa.module.core.R.id.toolbar)).contains("Sintel"));

        // Back pops the detail screen. The regex wait below uses (?s) so that . also matches line
        // breaks, and it needs a detail entry followed somewhere later by a home entry in the
        // history's list order.
        screen.onBackPressed();
        AppTestSupport.waitFor(() -> screen.getBackStackCount() == 1);
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        final List<String> toolbar = AppTestSupport.texts(screen.findViewById(com.evrinor.videa.module.core.R.id.toolbar));
        assertTrue(toolbar.contains("Videa"));
        assertFalse(toolbar.contains("Sintel"));

        // Screens of earlier tests may still report while this one runs (an earlier home can even stand in for
        // this one's first), so only the detail screen and the home screen that Back shows are checked. The helper
        // broadcasts at an interval, so they may reach the listener after Back has run.
        AppTestSupport.waitFor(() -> history.toString().matches("(?s).*mScreenId=detail].*mScreenId=home].*"));
        // Every recorded callback must have run off the main looper.
        assertFalse(onMain.contains(true));
    }

    @Test
    public void theToolbarMenuRunsItsItemsActionsAndDeeperScreensShowTheUpArrow() throws Exception
    {
        final ToolbarScreenActivity screen = AppTestSupport.<ToolbarScreenActivity>launch(AppTestSupport.startApp()).get();
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        final Toolbar toolbar = screen.findViewById(com.evrinor.videa.module.core.R.id.toolbar);
        // Masking the display options with DISPLAY_HOME_AS_UP gives zero while the root screen
        // shows no up arrow.
        assertEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The menu is filled after the screen appears, so the test waits until it holds exactly
        // one item.
        AppTestSupport.waitFor(() -> toolbar.getMenu().size() == 1);
        assertEquals("Search", toolbar.getMenu().getItem(0).getTitle().toString());
        // performIdentifierAction runs the item as if the user had chosen it; the flags argument
        // is 0.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        AppTestSupport.waitForText(screen, "Results for ");
        assertEquals(2, screen.getBackStackCount());
        // The same bit is now set, because the search screen is one level deeper.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void aScreenThatCannotBeBuiltShowsTheErrorDialog() throws Exception
    {
        // Builds the config-parsing activity with a different configuration location in its extra,
        // then launches the screen that nextStarted returns for it, typed as a
        // SimpleScreenActivity.
        final SimpleScreenActivity screen = AppTestSupport.<SimpleScreenActivity>launch(AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/actions.json")).setup().get())).get();
        AppTestSupport.waitForText(screen, "Sintel");
        tap(screen, "Sintel");
        AppTestSupport.waitForText(screen, "Broken");
        tap(screen, "Broken");
        // The dialog is looked up by its tag through the start-flow test's helper.
        assertTrue(StartFlowTest.dialog(screen, "screen_error_dialog").isShowing());
    }

    @Test
    public void theToolbarShowsTheConfiguredLogoAndColours() throws Exception
    {
        final ToolbarScreenActivity screen = AppTestSupport.<ToolbarScreenActivity>launch(AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/toolbar.json")).setup().get())).get();
        AppTestSupport.waitForText(screen, "Welcome");
        final ImageView logo = screen.findViewById(com.evrinor.videa.module.core.R.id.toolbar_icon);
        // The logo is loaded asynchronously, so the test waits for a drawable before checking
        // visibility.
        AppTestSupport.waitFor(() -> logo.getDrawable() != null);
        assertTrue(logo.isShown());
        // The title view is hidden while the logo is shown.
        assertFalse(screen.findViewById(com.evrinor.videa.module.core.R.id.toolbar_title).isShown());
        // 0xFF336699 is an opaque ARGB colour. The status bar below has the same RGB with alpha
        // 0x80, which is 128 of 255, so it is about half transparent.
        assertEquals(0xFF336699, ((ColorDrawable) screen.findViewById(com.evrinor.videa.module.core.R.id.toolbar).getBackground()).getColor());
        assertEquals(0x80336699, screen.getWindow().getStatusBarColor());
    }
}
