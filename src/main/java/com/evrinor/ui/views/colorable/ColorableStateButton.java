/*
 * Gives a button a background that is chosen by an integer state and colored by one color value,
 * and builds a new ColorStateDrawable each time either value changes. Construction reads the
 * buttonState attribute and stores it. It then resolves the color through ColorAttributes and
 * hands it to setColor, which builds the first background. setColor and setState each store their
 * own value and call applyStateDrawable with the other stored value; invalidate does the same, so
 * every invalidation replaces the background with a freshly built drawable. The four builders
 * differ only in which resource drawables appear for pressed, focused and checked versus every
 * other state, and in which of those entries get a MULTIPLY filter of the color.
 */
package com.evrinor.ui.views.colorable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.StateSet;

import com.evrinor.ui.views.R;

public class ColorableStateButton extends AppCompatButton {

    /*
	 **********************************************************************************************
	 * VARIABLES: Stated variables which control various button properties.
	 **********************************************************************************************
	 */
    /** State rendered with the clear background drawable, colorized with a filter */
    private static final int BUTTON_STATE_SIMPLE_STENCIL = 1;
    /** State rendered with an unfiltered pressed drawable and a color-filtered default drawable */
    private static final int BUTTON_STATE_FILTERED_PRESSED = 2;
    /** State rendered with the light default drawable and a color-filtered pressed drawable */
    private static final int BUTTON_STATE_LIGHT = 3;

    /** The current button state */
    private int state;
    /** The current color of the button */
    private int color;

    /**
     * Representative constructor.
     */
    public ColorableStateButton(final Context context) {
        super(context);
        // A null attribute set skips the XML lookup, so state stays 0 and the default drawable is
        // built with the resolved color.
        applyAttributes(null);
    }

    /**
     * Representative constructor.  Invoked when a custom subclass is instantiated within an inflated view layout.
     *
     * @param context A context.
     * @param attributes A determined pseudo attribute set.
     */
    public ColorableStateButton(final Context context, @Nullable final AttributeSet attributes) {
        super(context, attributes);
        applyAttributes(attributes);
    }

    /**
     * Representative constructor.
     */
    public ColorableStateButton(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    /**
     * Sets the color of the button and reapplies the state drawable.
     */
    public void setColor(final int color) {
        this.color = color;
        applyStateDrawable(this.state, color);
    }

    /**
     * Sets the button state and applies the matching state drawable.
     *
     * @param newState The button state; unknown values use the default drawable.
     */
    public void setState(final int newState) {
        // Example: setState(3) builds createLightDrawable, while setState(0) or setState(7) falls
        // through to the default branch of the switch.
        this.state = newState;
        applyStateDrawable(newState, this.color);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Runs after super.invalidate and builds new drawable objects from the current state and
        // color on every call.
        applyStateDrawable(state, color);
    }

    private void applyAttributes(@Nullable final AttributeSet attributes) {
        // In edit mode nothing is read or applied, so no background is set from this path.
        if (isInEditMode()) {
            return;
        }

        // Stays 0 when attributes are null or the attribute is absent, which selects the default
        // drawable. The state is stored before setColor, so the first background built already
        // uses it.
        int s = 0;

        //check for state attribute
        if (attributes != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.ColorableStateButton, 0, 0);
            if (a != null) {
                s = a.getInt(R.styleable.ColorableStateButton_buttonState, 0);
                // The TypedArray is recycled right after its single read, as the platform requires
                // before the array can be reused.
                a.recycle();
            }
        }

        //now assign the state
        this.state = s;

        //check for any tint-related attributes and set the tint
        setColor(ColorAttributes.resolveColor(getContext(), attributes, getResources().getColor(android.R.color.darker_gray)));
    }


    private void applyStateDrawable(final int state, final int color) {
        switch (state) {
            case BUTTON_STATE_SIMPLE_STENCIL:
                setBackgroundDrawable(createClearDrawable(color));
                break;
            case BUTTON_STATE_FILTERED_PRESSED:
                // Example: buttonState 2 with color 0xFF808080 shows button_default_activity
                // unchanged when pressed, focused or checked. Any other state shows
                // button_pressed_activity with each color channel multiplied by about 0.5.
                setBackgroundDrawable(createFilteredPressedDrawable(color));
                break;
            case BUTTON_STATE_LIGHT:
                setBackgroundDrawable(createLightDrawable(color));
                break;
            default:
                setBackgroundDrawable(createDefaultDrawable(color));
                break;
        }
    }

    private Drawable createFilteredPressedDrawable(final int colorValue) {
        final ColorStateDrawable s = new ColorStateDrawable(getContext());
        // The same d instance is registered under three states, so all three show one shared
        // drawable object.
        final Drawable d = getResources().getDrawable(R.drawable.button_default_activity);

        s.addState(new int[]{
                android.R.attr.state_pressed
        }, d);
        s.addState(new int[]{
                android.R.attr.state_focused
        }, d);
        s.addState(new int[]{
                android.R.attr.state_checked
        }, d);

        // The wildcard entry is added after the specific states and is the one that receives the
        // color filter, the reverse of the other three builders.
        s.addFilteredState(StateSet.WILD_CARD,
                getResources().getDrawable(R.drawable.button_pressed_activity),
                new PorterDuffColorFilter(colorValue, PorterDuff.Mode.MULTIPLY)
                );

        return s;
    }

    private Drawable createLightDrawable(final int colorValue) {
        final ColorStateDrawable s = new ColorStateDrawable(getContext());
        // One filter object cf is shared by the three specific states; only the wildcard light
        // drawable is left unfiltered.
        final PorterDuffColorFilter cf = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
        final Drawable d = getResources().getDrawable(R.drawable.button_pressed_activity);

        s.addFilteredState(new int[]{
                android.R.attr.state_pressed
        }, d, cf);
        s.addFilteredState(new int[]{
                android.R.attr.state_focused
        }, d, cf);
        s.addFilteredState(new int[]{
                android.R.attr.state_checked
        }, d, cf);

        s.addState(StateSet.WILD_CARD, getResources().getDrawable(R.drawable.button_default_activity_light));

        return s;
    }

    private Drawable createDefaultDrawable(final int colorValue) {
        final ColorStateDrawable s = new ColorStateDrawable(getContext());
        final PorterDuffColorFilter cf = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
        // Identical to createLightDrawable except that the unfiltered wildcard uses
        // button_default_activity.
        final Drawable d = getResources().getDrawable(R.drawable.button_pressed_activity);

        s.addFilteredState(new int[]{
                android.R.attr.state_pressed
        }, d, cf);
        s.addFilteredState(new int[]{
                android.R.attr.state_focused
        }, d, cf);
        s.addFilteredState(new int[]{
                android.R.attr.state_checked
        }, d, cf);

        s.addState(StateSet.WILD_CARD, getResources().getDrawable(R.drawable.button_default_activity));

        return s;
    }

    private Drawable createClearDrawable(final int colorValue) {
        final ColorStateDrawable s = new ColorStateDrawable(getContext());
        final PorterDuffColorFilter cf = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
        final Drawable d = getResources().getDrawable(R.drawable.button_pressed_activity);

        s.addFilteredState(new int[]{
                android.R.attr.state_pressed
        }, d, cf);
        s.addFilteredState(new int[]{
                android.R.attr.state_focused
        }, d, cf);
        s.addFilteredState(new int[]{
                android.R.attr.state_checked
        }, d, cf);

        // Here even the wildcard is filtered, through its own PorterDuffColorFilter with the same
        // color and mode as cf, so every state is tinted.
        s.addFilteredState(StateSet.WILD_CARD,
                getResources().getDrawable(R.drawable.button_clear_activity),
                new PorterDuffColorFilter(colorValue, PorterDuff.Mode.MULTIPLY)
                );

        return s;
    }
}
