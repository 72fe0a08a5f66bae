/*
 * Robolectric tests for colourable widgets and view helpers, built inside a set-up
 * AppCompatActivity. They cover a state button whose state picks which background state gets a
 * colour filter, progress and seek bars tinted with SRC_IN filters, a text input layout that
 * passes its colours to its edit text, a frame layout reporting size changes, and DialogHelper's
 * dialogs and snackbars. Colours come from attribute sets built with Robolectric or from setters,
 * and each test reads back the drawables' filters or the views' colours.
 */
package com.evrinor.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.ui.views.colorable.ColorableProgressBar;
import com.evrinor.ui.views.colorable.ColorableSeekBar;
import com.evrinor.ui.views.colorable.ColorableStateButton;
import com.evrinor.ui.views.colorable.ColorableTextInputLayout;
import com.evrinor.videa.module.core.views.SizeAwareFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColorableViewsTest {

    /**
     * The assertions compare filters by value, colour and mode, against filters built fresh.
     */
    private static final PorterDuffColorFilter RED_MULTIPLY = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

    /**
     * setup() takes the activity through create, start and resume. JUnit makes a new test instance
     * per method, so each test gets a fresh activity.
     */
    private final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    private final AppCompatActivity activity = controller.get();

    /**
     * Sets the StateListDrawable background to the given states and returns the drawable it
     * selects; with no states that is the default item.
     */
    private Drawable backgroundIn(final View view, final int... state) {
        final StateListDrawable background = (StateListDrawable) view.getBackground();
        background.setState(state);
        return background.getCurrent();
    }

    /**
     * The background layer of a layered progress drawable, the layer these assertions read.
     */
    private Drawable layer(final Drawable progress) {
        return ((LayerDrawable) progress).findDrawableByLayerId(android.R.id.background);
    }

    @Test
    public void stateButtonTintsTheStatesItsModeNames() {
        // In mode "light" with red, the pressed state gets the red multiply filter and the default
        // state gets none.
        final ColorableStateButton light = new ColorableStateButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.buttonState, "light").addAttribute(R.attr.color, "#FFFF0000").build());
        assertEquals(RED_MULTIPLY, backgroundIn(light, android.R.attr.state_pressed).getColorFilter());
        assertNull(backgroundIn(light).getColorFilter());

        // State 2 reverses that: the default state is tinted and the pressed state is not.
        light.setState(2);
        assertNull(backgroundIn(light, android.R.attr.state_pressed).getColorFilter());
        assertEquals(RED_MULTIPLY, backgroundIn(light).getColorFilter());

        // In state 1 the default state is tinted, and setColor's blue replaces the red there.
        light.setState(1);
        light.setColor(Color.BLUE);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), backgroundIn(light).getColorFilter());
    }

    @Test
    public void progressBarsAndSeekBarTakeTheirColours() {
        final ColorableProgressBar horizontal = new ColorableProgressBar(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.color, "#FF00FF00").build());
        // Loaded from a resource so the bar has a layered drawable with a background layer to
        // inspect.
        horizontal.setProgressDrawable(activity.getResources().getDrawable(R.drawable.app_progress_horizontal_holo_light));
        final ColorableSeekBar seekBar = new ColorableSeekBar(activity);
        final LinearLayout layout = new LinearLayout(activity);
        layout.addView(horizontal);
        layout.addView(seekBar);
        // The views are attached before setColors; idle() below runs any work they posted before
        // the filters are read.
        activity.setContentView(layout);
        seekBar.setColors(Color.RED, Color.BLUE);
        shadowOf(Looper.getMainLooper()).idle();

        // The horizontal bar's green comes from its color attribute. The seek bar's first colour
        // tints its progress background layer, and its second tints the thumb.
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), layer(horizontal.getProgressDrawable()).getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), seekBar.getThumb().getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), layer(seekBar.getProgressDrawable()).getColorFilter());
    }

    @Test
    public void textInputLayoutColoursItsEditText() {
        // Red text, green hint and a blue underline.
        final ColorableTextInputLayout layout = new ColorableTextInputLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#FFFF0000").addAttribute(R.attr.textColorHint, "#FF00FF00")
                .addAttribute(R.attr.underlineColor, "#FF0000FF").build());
        final TextInputEditText editText = new TextInputEditText(activity);
        // The colours reach the edit text when it is added, with no further calls.
        layout.addView(editText);

        assertEquals(Color.RED, editText.getCurrentTextColor());
        assertEquals(Color.GREEN, editText.getCurrentHintTextColor());
        assertEquals(ColorStateList.valueOf(Color.BLUE), editText.getSupportBackgroundTintList());
        // The green hint also becomes the layout's default hint colour.
        assertEquals(ColorStateList.valueOf(Color.GREEN), layout.getDefaultHintTextColor());

        // The static setter replaces that default hint colour, here with black.
        ColorableTextInputLayout.setCollapsedTextColor(layout, Color.BLACK);
        assertEquals(ColorStateList.valueOf(Color.BLACK), layout.getDefaultHintTextColor());
    }

    @Test
    public void sizeAwareFrameLayoutReportsEachSizeChange() {
        final SizeAwareFrameLayout frame = new SizeAwareFrameLayout(activity);
        final int[] last = new int[4];
        frame.setOnSizeChangedListener(new SizeAwareFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
                last[0] = w; last[1] = h; last[2] = oldw; last[3] = oldh;
            }
        });

        // The first layout, 100 by 50 from zero, reports a width of 100; resizing to 120 reports
        // 120 with an old width of 100.
        frame.layout(0, 0, 100, 50);
        assertEquals(100, last[0]);
        frame.layout(0, 0, 120, 50);
        assertEquals(120, last[0]);
        assertEquals(100, last[2]);
    }

    @Test
    public void dialogHelperShowsDialogsAndSnackbarsWhereItCan() {
        assertTrue(DialogHelper.showDialog(activity, "shown", new DialogFragment()));
        // Commits the pending show so the fragment can be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shown"));

        final boolean[] clicked = new boolean[1];
        // Indefinite length keeps the snackbar shown or queued while it is checked.
        final Snackbar snackbar = DialogHelper.makeSnackbar(activity, android.R.string.ok, Snackbar.LENGTH_INDEFINITE)
                .setAction("Go", new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        clicked[0] = true;
                    }
                });
        snackbar.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(snackbar.isShownOrQueued());

        // Once the activity is paused and stopped, showDialog returns false rather than showing.
        controller.pause().stop();
        assertFalse(DialogHelper.showDialog(activity, "late", new DialogFragment()));
    }
}
