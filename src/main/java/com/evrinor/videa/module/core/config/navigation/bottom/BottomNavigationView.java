/*
 * Builds a horizontal bar of navigation components from the configured bottom navigation provider,
 * with an optional fade gradient drawn above its top edge. setup configures the layout, fetches
 * the components inside a HandlerHelper.execute runnable, then creates and adds their views inside
 * a nested HandlerHelper.post runnable. The destroyed flag is checked at both stages, so results
 * that arrive after destroy are dropped. Components with a key are indexed so updateSelection can
 * highlight the one matching a screen item. The action dispatcher is applied to existing
 * components and remembered for ones added later.
 */
package com.evrinor.videa.module.core.config.navigation.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.Logger;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.screens.BaseScreenActivity;
import com.evrinor.videa.module.core.activities.screens.BottomNavigationActivity;
import com.evrinor.videa.module.core.activities.screens.items.ScreenItem;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.components.simple.SimpleComponent;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class BottomNavigationView extends LinearLayout implements BaseScreenActivity.ScreenSelectionListener {

  private static final String TAG = Logger.getTag(BottomNavigationView.class);

  /**
   * Insertion order here is also the order the views are added to the bar.
   */
  private final List<SimpleComponent> components = new LinkedList<>();
  /**
   * Holds only components with a non-empty key; a later component with the same key replaces the
   * earlier one.
   */
  private final Map<String, SimpleComponent> componentsByKey = new ArrayMap<>();
  private boolean showFadeEdge = false;
  private final GradientDrawable fadeDrawable = new GradientDrawable(
      GradientDrawable.Orientation.TOP_BOTTOM,
      new int[]{ Color.TRANSPARENT, Color.BLACK }
  );
  /**
   * Left and bottom stay 0, top is negative when the fade is shown, and right tracks the width, so
   * the gradient sits just above the view: a 16px fade on a 1080px bar gives (0, -16, 1080, 0).
   */
  private final Rect fadeBounds = new Rect();
  /**
   * Set by destroy and never reset; both loader runnables return early once it is true.
   */
  private boolean destroyed = false;

  private ActionDispatcher actionHandlerSet;
  private SimpleComponent selectedComponent = null;

  public BottomNavigationView(Context context) {
    super(context);

    this.setup(context);
  }

  public BottomNavigationView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    this.setup(context);
  }

  public BottomNavigationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);

    this.setup(context);
  }

  public BottomNavigationView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);

    this.setup(context);
  }

  private void setup(final Context context) {
    if (this.isInEditMode()) {
      // In edit mode, attempt no setup
      return;
    }

    // Needed so onDraw runs and can paint the fade edge.
    this.setWillNotDraw(false);
    this.setOrientation(HORIZONTAL);
    this.setGravity(Gravity.CENTER_HORIZONTAL);

    final BottomNavigationProvider provider = (BottomNavigationProvider)ConfigManager.getConfig().getNavigationProvider();

    // Returning here leaves the bar with no components, no fade and no provider background.
    if (provider == null) {
      Logger.error(TAG, "Attempt to create a BottomNavigationView with a null navigation provider!");
      return;
    }

    this.showFadeEdge = provider.shouldShowFadeEdge();

    // With the fade disabled, top stays 0, which gives the drawable zero height.
    this.fadeBounds.top = this.showFadeEdge
        ? -context.getResources().getDimensionPixelOffset(R.dimen.bottom_nav_fade_height)
        : 0;

    this.fadeDrawable.setBounds(this.fadeBounds);

    //noinspection deprecation
    this.setBackground(provider.getStyle().getBackground());

    HandlerHelper.execute(new Runnable() {
      @Override
      public final void run() {
        if (destroyed) {
          // No longer relevant
          return;
        }

        // The provider gets the host activity's bindable when the activity is a BindableHolder,
        // and null otherwise.
        Activity ctx = DialogHelper.getActivity(BottomNavigationView.this);
        Bindable bindable = null;
        if (ctx instanceof BindableHolder) {
          bindable = ((BindableHolder) ctx).getBindable();
        }

        final List<SimpleComponent> list = provider.getComponents(bindable);

        HandlerHelper.post(new Runnable() {
          @Override
          public final void run() {
            if (destroyed) {
              // No longer relevant
              return;
            }

            components.addAll(list);

            SimpleComponent component;

            if (components.size() == 0) {
              Logger.debug(TAG, "No components generated for this navigation view");
            } else {
              // In portrait, width 0 with weight 1 splits the bar equally (four items on 1080px
              // get 270px each); in landscape, each item gets a fixed width and the bar's gravity
              // centers the group.
              final boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

              final int buttonWidth
                  = isPortrait
                  ? 0
                  : context.getResources().getDimensionPixelSize(R.dimen.bottom_nav_button_max_width);

              for (Iterator<SimpleComponent> i = components.iterator(); i.hasNext(); ) {
                component = i.next();

                // A dispatcher set before loading finished is applied here; one set later reaches
                // these components through setActionHandlerSet.
                if (actionHandlerSet != null) {
                  component.setActionHandlerSet(actionHandlerSet);
                }

                final String key = component.getKey();
                if (!TextUtils.isEmpty(key)) {
                  componentsByKey.put(key, component);
                }

                LayoutParams vlp = new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);

                if (isPortrait) {
                  //noinspection SuspiciousNameCombination
                  vlp.weight = 1;
                }

                View v = component.createView(context, vlp);

                component.setActive(true);
                BottomNavigationView.this.addView(v);
              }
            }

            // Runs even when no components were generated, so the host can refresh its navigation
            // once loading has settled.
            Activity ctx = DialogHelper.getActivity(BottomNavigationView.this);
            if (ctx instanceof BottomNavigationActivity) {
              ((BottomNavigationActivity) ctx).refreshNavigation();
            }
          }
        });
      }
    });
  }

  @Override protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The fade always spans the current width.
    this.fadeBounds.right = w;
    this.fadeDrawable.setBounds(this.fadeBounds);
  }

  public final void setActionHandlerSet(ActionDispatcher actionHandlerSet) {
    if (this.destroyed) {
      return;
    }

    this.actionHandlerSet = actionHandlerSet;

    // Only components already loaded are updated here; later ones pick up the stored field in the
    // loader loop.
    for (final BindableComponent component : this.components) {
      component.setActionHandlerSet(this.actionHandlerSet);
    }
  }

  /**
   * Each component is released with this view's context and detached from its dispatcher; the flag
   * set first makes pending loader runnables drop their results.
   */
  public final void destroy() {
    this.destroyed = true;

    for (final SimpleComponent component : this.components) {
      component.release(getContext());
      component.setActionHandlerSet(null);
    }

    this.components.clear();
    this.componentsByKey.clear();

    this.actionHandlerSet = null;
  }

  /**
   * Scans screen items in order and stops at the first null item or the first item whose key is
   * indexed; items with unknown keys are skipped. If nothing matches, the current highlight stays,
   * and a match equal to the previous selection changes nothing.
   */
  @Override public final void updateSelection(BaseScreenActivity screen, List<ScreenItem> screenItemList) {
    if (this.destroyed) {
      return;
    }

    // Only care if we know about the screen item
    SimpleComponent previousSelection = this.selectedComponent;

    for(ScreenItem screenItem : screenItemList) {
      if(screenItem == null) {
        break;
      }

      if (!this.componentsByKey.containsKey(screenItem.getKey())) {
        continue;
      }

      this.selectedComponent = this.componentsByKey.get(screenItem.getKey());
      if (this.selectedComponent != null && this.selectedComponent != previousSelection) {

        // Deselect previous
        if(previousSelection != null) {
          previousSelection.setHighlighted(false);
        }

        this.selectedComponent.setHighlighted(true);
      }

      break;
    }
  }

  @Override protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // onDraw runs before the children are drawn, so the fade is painted beneath them.
    if (this.showFadeEdge) {
      this.fadeDrawable.draw(canvas);
    }

  }
}
