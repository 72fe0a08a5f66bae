/*
 * Robolectric tests of SelectableFrameLayout: selection scales the frame to 1.1 and deselection
 * restores 1 unless the focus display bitmask turns scaling off, and attributes passed at
 * construction reach the view.
 */
package com.evrinor.videa.module.core.components.viewgroups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelectableFrameLayoutTest
{
    private static void settle()
    {
        // A second of main-looper time lets a scale animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void focusScalesOnlyWhereTheFocusModeSaysSo()
    {
        final SelectableFrameLayout frame = new SelectableFrameLayout(RuntimeEnvironment.getApplication());
        // Gives the frame a 100 by 100 size before selection.
        frame.layout(0, 0, 100, 100);

        frame.setSelectedAnimated(true);
        settle();
        assertEquals(1.1f, frame.getScaleX(), 0.001f);

        frame.deselect(true);
        settle();
        assertEquals(1f, frame.getScaleX(), 0.001f);

        // With the bitmask set to 1, selecting leaves the scale at 1.
        frame.setFocusDisplayModeBitmask(1);
        frame.setSelectedAnimated(true);
        settle();
        assertEquals(1f, frame.getScaleX(), 0.001f);
    }

    @Test
    public void attributesFromALayoutReachTheFrame()
    {
        final SelectableFrameLayout frame = new SelectableFrameLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingLeft, "12px").build());
        assertEquals(12, frame.getPaddingLeft());
    }
}
