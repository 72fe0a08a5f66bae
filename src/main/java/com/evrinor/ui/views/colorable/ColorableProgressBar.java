package com.evrinor.ui.views.colorable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evrinor.ui.views.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a progress bar implementation that applies a color attribute to the progress bar drawable.
 */
public class ColorableProgressBar extends ProgressBar {

    /*
	 **********************************************************************************************
	 * VARIABLES: Class instance variables.
	 **********************************************************************************************
	 */
    /** The color of the progress bar drawable */
    private final AtomicInteger colorValue = new AtomicInteger(Color.TRANSPARENT);
    /** True if it should initialize to a horizontal progress bar, false otherwise. */
    private boolean horizontal = false;

    /*
	 **********************************************************************************************
	 * CONSTRUCTORS: Create the view either programmatically or from an inflater.
	 **********************************************************************************************
	 */
    public ColorableProgressBar(final Context context) {
        super(context);
        // horizontal is still false in these constructors, so only the boolean constructor swaps
        // in the holo drawables.
        applyAttributes(null);
    }

    public ColorableProgressBar(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ColorableProgressBar(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorableProgressBar(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(attrs);
    }

    public ColorableProgressBar(final Context context, final boolean horizontal) {
        super(context, null, horizontal ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
        // Set before applyAttributes, which reads it; the super call already used the matching
        // platform style.
        this.horizontal = horizontal;
        applyAttributes(null);
    }

    /*
	 **********************************************************************************************
	 * HELPER METHODS: Overriding methods.
	 **********************************************************************************************
	 */
    private void applyAttributes(@Nullable final AttributeSet attributes) {
        if (isInEditMode()) {
            // Edit mode skips drawable swaps and coloring, so layout previews keep the platform
            // look.
            return;
        }

        //if we are in horizontal mode, then we need to swap out our default drawables for the holo drawables
        if (horizontal) {
            final Resources resources = getResources();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Resources.Theme theme = getContext().getTheme();

                setProgressDrawable(resources.getDrawable(R.drawable.app_progress_horizontal_holo_light, theme));
                setIndeterminateDrawable(resources.getDrawable(R.drawable.app_progress_indeterminate_horizontal_holo_light, theme));
            } else {
                //noinspection deprecation
                setProgressDrawable(resources.getDrawable(R.drawable.app_progress_horizontal_holo_light));
                //noinspection deprecation
                setIndeterminateDrawable(resources.getDrawable(R.drawable.app_progress_indeterminate_horizontal_holo_light));
            }
        }

        //check for any tint-related attributes and set the tint
        setColor(ColorAttributes.resolveColor(getContext(), attributes, getResources().getColor(android.R.color.darker_gray)));
    }

    /**
     * Updates the color applied to the progress and indeterminate drawables.
     */
    public void setColor(final int color) {
        // Kept in a field rather than captured by the posted runnable, so a queued update applies
        // whatever color was set last.
        colorValue.set(color);

        //apply the color filter
        applyColorFilter();
    }

    private void applyColorFilter() {
        if (isInEditMode()) {
            return;
        }

        // Posting defers the work, so colorValue is read when the runnable runs; a drawable setter
        // reached from the superclass constructor, before colorValue is assigned, does not read it
        // there.
        post(new Runnable() {
            @Override
            public void run() {
                //update and reapply progress drawable
                final PorterDuffColorFilter filter = new PorterDuffColorFilter(colorValue.get(), PorterDuff.Mode.SRC_IN);
                final Drawable progressDrawable = getProgressDrawable();
                if (progressDrawable != null) {
                    progressDrawable.setColorFilter(filter);
                }

                //update and reapply indeterminate drawable
                final Drawable indeterminateDrawable = getIndeterminateDrawable();
                if (indeterminateDrawable != null) {
                    indeterminateDrawable.setColorFilter(filter);
                }
            }
        });
    }

    @Override
    public void setProgressDrawable(final Drawable progressDrawable) {
        super.setProgressDrawable(progressDrawable);
        // Re-filters after every drawable swap, since a new drawable arrives without the color.
        applyColorFilter();
    }

    @Override
    public void setIndeterminateDrawable(final Drawable indeterminateDrawable) {
        super.setIndeterminateDrawable(indeterminateDrawable);
        applyColorFilter();
    }
}
