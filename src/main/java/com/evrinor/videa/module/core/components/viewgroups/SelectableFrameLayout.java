/*
 * Draws a highlight over this layout's children and can also scale the layout when its selected
 * state changes. A TransitionDrawable cross-fades from transparent to a tinted highlight drawable.
 * The focus display mode bitmask, read from config at construction, decides which effects run:
 * flag 1 enables the highlight fade and flag 2 enables scaling. setSelectedAnimated and deselect
 * both update the selected field and start the animations. setFocusDisplayModeBitmask instantly
 * deselects, swaps the mask and then reselects, so the new mode takes effect.
 */
package com.evrinor.videa.module.core.components.viewgroups;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;

import com.evrinor.ui.views.colorable.ColorAttributes;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.FocusModes;
import com.evrinor.videa.module.core.config.ConfigManager;

class SelectableFrameLayout extends BaseFrameLayout {
  /**
   * Layer 0 is transparent and layer 1 is the highlight; its bounds follow onBoundsChanged, and it
   * is drawn after the children in dispatchDraw.
   */
  private final TransitionDrawable transitionDrawable;
  private final int animDuration;
  private boolean selected = false;
  private int focusDisplayModeBitmask;

  public SelectableFrameLayout(Context context) {
    this(context, null);
  }

  public SelectableFrameLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    this.animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    // mutate() lets the color filter set in setColor stay on this drawable instead of on state
    // shared with other uses of the resource.
    this.transitionDrawable = new TransitionDrawable(new Drawable[]{
        new ColorDrawable(Color.TRANSPARENT),
        context.getResources().getDrawable(R.drawable.selected_item_drawable).mutate()
    });
    this.transitionDrawable.setCrossFadeEnabled(true);

    this.setColor(
        ColorAttributes.resolveColor(
            context,
            attributeSet,
            ConfigManager.getConfig().getAccentColor(context)
        )
    );

    // Without the callback, the drawable's invalidations during a transition would not redraw this
    // view; verifyDrawable accepts it as well.
    this.transitionDrawable.setCallback(this);

    this.focusDisplayModeBitmask = ConfigManager.getConfig().getFocusSettings().getFocusDisplayModeBitmask();
  }

  @Override protected void onBoundsChanged(Rect bounds) {
    super.onBoundsChanged(bounds);

    this.transitionDrawable.setBounds(bounds); // Ensure we always have updated bounds
    invalidate();
  }

  @UiThread
  public void setSelectedAnimated(boolean selected) {
    // An unchanged state returns early, so repeated calls do not restart the animations.
    if (selected == this.selected) {
      return;
    }

    this.selected = selected;

    // Handle scale if requested
    if (FocusModes.isFlagSet(2, this.focusDisplayModeBitmask)) {
      if (this.selected) {
        this.animate().scaleX(1.1f).scaleY(1.1f).setDuration(this.animDuration).start();
      } else {
        this.animate().scaleX(1f).scaleY(1f).setDuration(this.animDuration).start();
      }
    }

    // Handle change if requested
    if (FocusModes.isFlagSet(1, this.focusDisplayModeBitmask)) {
      if (this.selected) {
        // Resetting to layer 0 first makes every fade start from transparent, even if a previous
        // transition was interrupted.
        transitionDrawable.resetTransition();
        transitionDrawable.startTransition(this.animDuration);
      } else {
        // A zero-length start puts the drawable at the highlight end, so the reverse fades from
        // full highlight down to transparent.
        transitionDrawable.startTransition(0); // Ensure we have begun a transition
        transitionDrawable.reverseTransition(this.animDuration); // Transition back to default color
      }
    }

  }

  @UiThread
  public final void deselect(boolean animated) {
    // Unlike setSelectedAnimated, this ignores the bitmask and resets both the highlight and the
    // scale; with animated false, both run with zero duration.
    if (selected) {
      this.selected = false;
      transitionDrawable.startTransition(0);
      transitionDrawable.reverseTransition(animated ? this.animDuration : 0);
      this.animate().scaleX(1f).scaleY(1f).setDuration(animated ? this.animDuration : 0).start();
    }
  }

  @Override protected void dispatchDraw(@NonNull Canvas canvas) {
    super.dispatchDraw(canvas);

    // Only draw the highlight when the change mode is requested
    if (FocusModes.isFlagSet(1, this.focusDisplayModeBitmask)) {
      transitionDrawable.draw(canvas);
    }
  }

  @Override protected boolean verifyDrawable(@NonNull Drawable who) {
    return (who == transitionDrawable) || super.verifyDrawable(who);
  }

  public void setColor(@ColorInt int color) {
    // Only allow setting color of second transition, as we are always to be transitioned to/from transparent
    this.transitionDrawable.getDrawable(1).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
  }

  public final void setFocusDisplayModeBitmask(int focusDisplayModeBitmask) {
    // De-select, new focus display mode could not match old
    boolean wasSelected = this.selected;
    // After an instant deselect, selected is false, so setSelectedAnimated(true) passes its early
    // return and replays the enabled effects under the new mask; a false value does nothing.
    this.deselect(false);

    this.focusDisplayModeBitmask = focusDisplayModeBitmask;

    this.setSelectedAnimated(wasSelected);
  }
}
