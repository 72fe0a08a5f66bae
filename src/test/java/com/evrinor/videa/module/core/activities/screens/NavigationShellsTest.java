/*
 * Exercises the navigation shells a UI configuration can choose: a bottom bar, a side drawer, a
 * television top menu and a floating television menu. The shell helper loads the app's
 * configuration, selects a UI configuration by id and launches its first screen. televisionShell
 * does the same from the toolbar test configuration. Each test taps or focuses items, then checks
 * selection, the back stack count, focus, layout rules, alpha or visibility. The drawer's
 * animation is stepped by hand with computeScroll, and the television tests turn touch mode off so
 * that views can take focus.
 */
package com.evrinor.videa.module.core.activities.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.delegation.IntentFactory;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NavigationShellsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Starts the app, and opens the first screen of the UI configuration in its activity. */
    private static <T extends BaseScreenActivity> T shell(final String configId) throws Exception
    {
        // startApp loads the configuration first. The UI configuration is selected before the
        // screen intent is built, so that the intent opens this configuration's first screen.
        AppTestSupport.startApp();
        ConfigManager.getConfigSession().select(configId);
        final T screen = AppTestSupport.<T>launch(IntentFactory.createScreenIntent(RuntimeEnvironment.getApplication(), null)).get();
        // Seeing this title shows that the first screen has loaded its content.
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        return screen;
    }

    @Test
    public void theBottomBarShowsItsItemsHighlightsTheCurrentScreenAndNavigates() throws Exception
    {
        final BottomNavigationActivity screen = shell("bottom");
        AppTestSupport.waitForText(screen, "Browse");
        // At first only the current screen's item is selected.
        assertTrue(ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Home").isSelected());
        assertFalse(ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Browse").isSelected());

        ScreenActivitiesTest.tap(screen, "Browse");
        AppTestSupport.waitForText(screen, "Results for ");
        AppTestSupport.waitFor(() -> ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Browse").isSelected());
        assertFalse(ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Home").isSelected());
        // Navigating from the bar leaves one entry on the screen's back stack.
        assertEquals(1, screen.getBackStackCount());
    }

    @Test
    public void theDrawerOpensFromTheBurgerRunsItsItemsAndGivesWayToTheUpArrow() throws Exception
    {
        final DrawerNavigationActivity screen = shell("drawer");
        final DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        final View panel = screen.findViewById(R.id.nav_view);
        // The panel is 280 dp wide, converted to pixels by density; at density 2, for example,
        // that is 560 px.
        assertEquals(Math.round(280 * screen.getResources().getDisplayMetrics().density), panel.getLayoutParams().width);
        assertEquals(0xFF202830, ((ColorDrawable) panel.getBackground()).getColor());
        AppTestSupport.waitFor(() -> ((ImageView) panel.findViewById(R.id.nav_view_logo)).getDrawable() != null);

        final Toolbar toolbar = screen.findViewById(R.id.toolbar);
        final ArrayList<View> burger = new ArrayList<>();
        // The drawer toggle has no text, so it is found by its content description.
        toolbar.findViewsWithText(burger, screen.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        burger.get(0).performClick();
        // Nothing draws under Robolectric, so the test runs the drawer's frames itself.
        AppTestSupport.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        AppTestSupport.waitFor(() -> AppTestSupport.texts(panel).containsAll(Arrays.asList("Home", "Browse", "Videa")));

        ((View) ScreenActivitiesTest.find(panel, "Browse").getParent()).performClick();
        AppTestSupport.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        AppTestSupport.waitForText(screen, "Results for ");
        assertEquals(1, screen.getBackStackCount());

        ScreenActivitiesTest.tap(screen, "Sintel");
        AppTestSupport.waitForText(screen, "A girl searches for her baby dragon.");
        // After moving on to a detail screen, the toolbar shows the up arrow instead of the
        // burger.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void theTelevisionTopMenuShowsAboveTheScreensAndBackOnTheRootReturnsFocusToIt() throws Exception
    {
        // A television is driven by its D-pad, not by touch.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        final TelevisionTopNavigationActivity screen = shell("tvtop");
        final View menu = screen.findViewById(R.id.tv_menu_layout);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(menu).containsAll(Arrays.asList("Home", "Browse")));
        // The menu sits above the screens: the root view is laid out below it.
        assertEquals(R.id.tv_menu_layout, ((RelativeLayout.LayoutParams) screen.findViewById(R.id.main_root_view).getLayoutParams()).getRule(RelativeLayout.BELOW));

        final View item = (View) ScreenActivitiesTest.find(screen.findViewById(R.id.main_root_view), "Sintel").getParent();
        // Focus goes to a screen item. Back on the root screen then moves focus to the menu, and
        // the activity does not finish.
        assertTrue(item.requestFocus());
        assertFalse(menu.hasFocus());
        screen.onBackPressed();
        assertTrue(menu.hasFocus());
        assertFalse(screen.isFinishing());

        ((View) ScreenActivitiesTest.find(menu, "Browse").getParent()).performClick();
        AppTestSupport.waitForText(screen, "Results for ");
    }

    /** Loads the toolbar test configuration and opens the screen of its television UI configuration. */
    private static TelevisionTopNavigationActivity televisionShell(final String uiConfig) throws Exception
    {
        // Taking the splash's next started intent leaves the toolbar test configuration loaded, so
        // one of its UI configurations can then be selected.
        AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/toolbar.json")).setup().get());
        ConfigManager.getConfigSession().select(uiConfig);
        return AppTestSupport.<TelevisionTopNavigationActivity>launch(IntentFactory.createScreenIntent(RuntimeEnvironment.getApplication(), null)).get();
    }

    @Test
    public void aFloatingTelevisionMenuFadesWhileFocusIsOnTheScreenAndBackReturnsToIt() throws Exception
    {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        final TelevisionTopNavigationActivity screen = televisionShell("floating");
        AppTestSupport.waitForText(screen, "Watch");
        final ViewGroup menu = screen.findViewById(R.id.tv_menu_layout);
        AppTestSupport.waitFor(() -> menu.getChildCount() > 0);
        // It floats over the screens instead of pushing them down.
        assertEquals(0, ((RelativeLayout.LayoutParams) screen.findViewById(R.id.main_root_view).getLayoutParams()).getRule(RelativeLayout.BELOW));

        // Robolectric attaches the menu before the window, where a new view counts as in touch mode
        // and refuses focus; a television is never in touch mode, so the test gives the menu its focus.
        assertTrue(menu.getChildAt(0).requestFocus());
        assertTrue(((View) ScreenActivitiesTest.find(screen.findViewById(R.id.main_root_view), "Watch").getParent()).requestFocus());
        // With focus on a screen item the floating menu fades out fully. Back returns focus to the
        // menu and fades it in again.
        AppTestSupport.waitFor(() -> menu.getChildAt(0).getAlpha() == 0f);
        screen.onBackPressed();
        assertTrue(menu.hasFocus());
        AppTestSupport.waitFor(() -> menu.getChildAt(0).getAlpha() == 1f);
    }

    @Test
    public void aTelevisionMenuAttachedAfterAScreenThatHidesNavigationStaysHidden() throws Exception
    {
        final TelevisionTopNavigationActivity screen = televisionShell("hidden");
        AppTestSupport.waitForText(screen, "Bare");
        final ViewGroup menu = screen.findViewById(R.id.tv_menu_layout);
        AppTestSupport.waitFor(() -> menu.getChildCount() > 0);
        // The menu is attached after a screen that hides navigation, and it starts out GONE.
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
    }
}
