/*
 * Robolectric test of the television drawer: under the television application class it sends D-pad
 * key events and Back to the drawer navigation activity and reads whether the drawer is open from
 * its descendant focusability, FOCUS_AFTER_DESCENDANTS when open and FOCUS_BLOCK_DESCENDANTS when
 * closed. Because nothing draws frames, settle advances the main looper and forces the drawer and
 * root view animations to their end between steps.
 */
package com.evrinor.videa.module.core.activities.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.TelevisionApp;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.delegation.IntentFactory;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TelevisionApp.class)
public class TelevisionDrawerTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Runs the view's animation to its end, as drawing frames would: nothing draws under Robolectric. */
    private static void finishAnimation(final View view)
    {
        final Animation animation = view.getAnimation();
        if (animation != null && !animation.hasEnded())
        {
            // The first call at the current time starts the animation, since an unstarted
            // Animation takes its start time from its first getTransformation. The second call
            // lands one millisecond past its duration, so it ends and its end callbacks run.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis() + animation.getDuration() + 1, new Transformation());
        }
    }

    private static void settle(final TelevisionDrawerNavigationActivity screen)
    {
        // Three rounds of 50 ms idling plus finishing give work that one round's animation end
        // posts to the looper a later round in which to run and finish its own animation.
        for (int i = 0; i < 3; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            finishAnimation(screen.findViewById(R.id.tv_nav_view));
            finishAnimation(screen.findViewById(R.id.main_root_view));
        }
    }

    @Test
    public void theDpadEdgeOpensAndClosesTheDrawerAndBackOpensItLast() throws Exception
    {
        // Leaves touch mode so focus moves as it does with a D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        AppTestSupport.startApp();
        // The session must be switched before the screen intent is created, so the screen is built
        // from this configuration.
        ConfigManager.getConfigSession().select("tv");
        final TelevisionDrawerNavigationActivity screen = AppTestSupport.<TelevisionDrawerNavigationActivity>launch(
                IntentFactory.createScreenIntent(RuntimeEnvironment.getApplication(), null)).get();
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        final ViewGroup drawer = screen.findViewById(R.id.tv_nav_view);
        settle(screen);
        // It starts open, with its configured items.
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, drawer.getDescendantFocusability());
        assertTrue(AppTestSupport.texts(drawer).containsAll(Arrays.asList("Home", "Browse")));

        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A right press starts the drawer's 250 ms closing animation.
        assertEquals(250, drawer.getAnimation().getDuration());
        settle(screen);
        // Once closed, the drawer blocks focus from reaching its items.
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, drawer.getDescendantFocusability());

        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        settle(screen);
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, drawer.getDescendantFocusability());

        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle(screen);
        // Back with the drawer closed opens it instead of finishing the activity, which the two
        // assertions below check.
        screen.onBackPressed();
        settle(screen);
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, drawer.getDescendantFocusability());
        assertFalse(screen.isFinishing());
    }
}
