package com.evrinor.ui.views.colorable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.ReflectionUtils;
import com.evrinor.ui.views.R;

import java.lang.reflect.Field;

/**
 * Applies text, hint and underline colors to its single TextInputEditText child and to the
 * layout's own collapsed label.
 */
public class ColorableTextInputLayout extends TextInputLayout {

    /*
	 **********************************************************************************************
	 * STATIC VARIABLES
	 **********************************************************************************************
	 */
    private static final String TAG = Logger.getTag(ColorableTextInputLayout.class);

    /*
	 **********************************************************************************************
	 * VARIABLES: The current colors for this {@link TextInputLayout}.
	 **********************************************************************************************
	 */
    @ColorInt private int textColor;
    @ColorInt private int hintColor;
    @ColorInt private int underlineColor;

    /*
	 **********************************************************************************************
	 * VARIABLES: The child edit text.
	 **********************************************************************************************
	 */
    private TextInputEditText editText;

    /*
	 **********************************************************************************************
	 * CONSTRUCTORS: Simple constructors for this layout.
	 **********************************************************************************************
	 */
    public ColorableTextInputLayout(final Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ColorableTextInputLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ColorableTextInputLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    /*
	 **********************************************************************************************
	 * UTILITY METHODS: Class utility methods.
	 **********************************************************************************************
	 */
    private void applyAttributes(final Context context, @Nullable final AttributeSet attrs) {
        if (attrs == null) {
            // Without attributes the colors stay at 0 until setColors is called, and nothing is
            // applied here.
            return;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorableTextInputLayout);

        // Each missing attribute falls back to white.
        if (a != null) {
            //get the text color
            final int textColor = a.getColor(R.styleable.ColorableTextInputLayout_textColor, Color.WHITE);
            //get the hint color
            final int hintColor = a.getColor(R.styleable.ColorableTextInputLayout_textColorHint, Color.WHITE);
            //get the underline color
            final int underlineColor = a.getColor(R.styleable.ColorableTextInputLayout_underlineColor, Color.WHITE);

            //set these values as the current colors
            setColors(textColor, hintColor, underlineColor);

            a.recycle();
        } else {
            // If no typed array comes back, all three colors are white.
            setColors(Color.WHITE, Color.WHITE, Color.WHITE);
        }
    }

    /**
     * Called from the constructor before any child exists, so the edit text part is skipped then
     * and repeated from addView once the child arrives.
     */
    private void applyColors() {
        //if we have a valid and initialized child edit text...
        if (this.editText != null) {
            //set its text color
            this.editText.setTextColor(this.textColor);
            //set its hint color
            this.editText.setHintTextColor(this.hintColor);
            //set its underline color
            this.editText.setSupportBackgroundTintList(ColorStateList.valueOf(this.underlineColor));
            //use the edit text's typeface for the layout
            this.setTypeface(this.editText.getTypeface());

            try {
                //reset the cursor drawable so it follows the text color
                final Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                // Setting mCursorDrawableRes to 0 drops the custom cursor drawable; a missing or
                // inaccessible field only logs, and the colors set above stay applied.
                field.set(this.editText, 0);
            } catch (final Exception e) {
                Logger.error(TAG, "Failed to set color for cursor drawable of EditText", e);
            }
        }

        // Writes the hint color into the TextInputLayout fields defaultHintTextColor and focusedTextColor; a failure is logged
        // and does not undo the edit text colors.
        try {
            //update collapsed label color
            Field field = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
            field.setAccessible(true);
            field.set(this, ColorStateList.valueOf(this.hintColor));

            field = TextInputLayout.class.getDeclaredField("focusedTextColor");
            field.setAccessible(true);
            field.set(this, ColorStateList.valueOf(this.hintColor));
        } catch (final Exception e) {
            Logger.error(TAG, "Failed to set color for collapsed state of TextInputLayout", e);
        }
    }

    public static void setCollapsedTextColor(@NonNull final TextInputLayout layout, @ColorInt final int color) {
        //set the default and focused colors of our text input to our desired collapsed text color
        try {
            // Static, so it works on any TextInputLayout; the default and focused label colors get
            // the same value, so the label keeps one color on focus.
            ReflectionUtils.setField(layout, TextInputLayout.class, "defaultHintTextColor", ColorStateList.valueOf(color), true);
            ReflectionUtils.setField(layout, TextInputLayout.class, "focusedTextColor", ColorStateList.valueOf(color), true);
        } catch (final Exception e) {
            Logger.error(Logger.getTag(ColorableTextInputLayout.class), "Failed to set color for collapsed state of TextInputLayout", e);
        }
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        //if the child is an edit text and we don't have one yet, store it
        if (child instanceof TextInputEditText) {
            if (this.editText != null) {
                // Only one edit text is tracked; the colors follow that single child.
                throw new IllegalStateException("Only one TextInputEditText can exist here");
            }

            //get the child as an edit text
            this.editText = (TextInputEditText)child;
            //apply the current colors
            applyColors();
        }
    }

    /*
	 **********************************************************************************************
	 * GETTER/SETTER METHODS: Getters and setters for class instance variables.
	 **********************************************************************************************
	 */
    public final void setColors(@ColorInt final int textColor, @ColorInt final int hintColor, @ColorInt final int underlineColor) {
        this.textColor = textColor;
        this.hintColor = hintColor;
        this.underlineColor = underlineColor;

        // Applies immediately; with no child yet only the label fields are updated.
        applyColors();
    }

    public final TextInputEditText getTextInputEditText() {
        // Null until a TextInputEditText has been added.
        return this.editText;
    }
}
