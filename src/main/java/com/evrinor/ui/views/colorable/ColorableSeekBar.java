package com.evrinor.ui.views.colorable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.evrinor.ui.views.R;

/**
 * This is a seek bar implementation that applies a color attribute to the progress and thumb drawables.
 */
public class ColorableSeekBar extends AppCompatSeekBar {

    /*
	 **********************************************************************************************
	 * VARIABLES: Class instance variables.
	 **********************************************************************************************
	 */
    /** The color of the progress bar drawable */
    private int progressColor = Color.TRANSPARENT;
    /** The color of the thumb drawable */
    private int thumbColor = Color.TRANSPARENT;
    /** Runnable for color updates */
    private final Runnable colorUpdater = new Runnable() {
        // Reads progressColor and thumbColor when it runs, so every queued post applies the latest
        // pair.
        @Override
        public void run() {
            //update and reapply progress drawable
            final PorterDuffColorFilter progressFilter = new PorterDuffColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
            final Drawable progressDrawable = getProgressDrawable();

            if (progressDrawable != null) {
                progressDrawable.setColorFilter(progressFilter);
            }

            //update and reapply indeterminate drawable
            final Drawable indeterminateDrawable = getIndeterminateDrawable();

            if (indeterminateDrawable != null) {
                // The indeterminate drawable shares the progress color.
                indeterminateDrawable.setColorFilter(progressFilter);
            }

            //update and reapply thumb drawable
            final Drawable thumbDrawable = getThumb();

            if (thumbDrawable != null) {
                // The thumb gets its own SRC_IN filter with thumbColor, keeping its alpha and
                // replacing its color.
                thumbDrawable.setColorFilter(new PorterDuffColorFilter(thumbColor, PorterDuff.Mode.SRC_IN));
            }
        }
    };

    /*
	 **********************************************************************************************
	 * CONSTRUCTORS: Create the view either programmatically or from an inflater.
	 **********************************************************************************************
	 */
    public ColorableSeekBar(final Context context) {
        super(context);
        applyAttributes(null);
    }

    public ColorableSeekBar(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ColorableSeekBar(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /*
	 **********************************************************************************************
	 * HELPER METHODS: Overriding methods.
	 **********************************************************************************************
	 */
    private void applyAttributes(@Nullable final AttributeSet attributes) {
        if (isInEditMode()) {
            return;
        }

        //get resources to pull drawables for customized styling relative to resource version
        final Resources resources = getResources();

        // setSplitTrack and the theme-aware getDrawable exist only from Lollipop; with split track
        // off, the track is not cut around the thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Resources.Theme theme = getContext().getTheme();

            //disable split track
            setSplitTrack(false);
            setProgressDrawable(resources.getDrawable(R.drawable.app_scrubber_progress_horizontal_holo_light, theme));
            // The same drawable resource serves the progress and indeterminate states.
            setIndeterminateDrawable(resources.getDrawable(R.drawable.app_scrubber_progress_horizontal_holo_light, theme));
            setThumb(resources.getDrawable(R.drawable.app_scrubber_control_selector_holo_light, theme));
        } else {
            //noinspection deprecation
            setProgressDrawable(resources.getDrawable(R.drawable.app_scrubber_progress_horizontal_holo_light));
            //noinspection deprecation
            setIndeterminateDrawable(resources.getDrawable(R.drawable.app_scrubber_progress_horizontal_holo_light));
            //noinspection deprecation
            setThumb(resources.getDrawable(R.drawable.app_scrubber_control_selector_holo_light));
        }

        // The drawable setters above have already queued an update, so a resolved color equal to
        // the current one, which setColors ignores, is still applied.
        setColor(ColorAttributes.resolveColor(getContext(), attributes, getResources().getColor(android.R.color.darker_gray)));
    }

    /**
     * Alias for {@link #setColors(int, int)} with both colors the same value.
     */
    public void setColor(final int color) {
        setColors(color, color);
    }

    /**
     * Applies colors for the main progress bar and the thumb drawable for this seek bar. Does not
     * actually update the colors unless one of the supplied colors is different from the existing colors
     * for each of those drawables.
     */
    public void setColors(final int progressColor, final int thumbColor) {
        boolean changed = false;

        // Only a real change queues an update; setting the same colors again does nothing.
        if (this.progressColor != progressColor) {
            this.progressColor = progressColor;
            changed = true;
        }

        if (this.thumbColor != thumbColor) {
            this.thumbColor = thumbColor;
            changed = true;
        }

        if (changed) {
            scheduleColorUpdate();
        }
    }

    private void scheduleColorUpdate() {
        if (isInEditMode()) {
            return;
        }

        // The same runnable may be queued more than once; each run applies the current colors.
        post(colorUpdater);
    }

    @Override
    public void setProgressDrawable(final Drawable progressDrawable) {
        super.setProgressDrawable(progressDrawable);
        // A swapped drawable starts unfiltered, so each setter schedules a color pass.
        scheduleColorUpdate();
    }

    @Override
    public void setIndeterminateDrawable(final Drawable indeterminateDrawable) {
        super.setIndeterminateDrawable(indeterminateDrawable);
        scheduleColorUpdate();
    }

    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);
        scheduleColorUpdate();
    }
}
