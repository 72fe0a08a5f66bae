/*
 * Builds a vertical drawer panel: a scroll view holding the item components fills the remaining
 * height, with a footer container below it. setup creates and adds both containers right away,
 * loads the components and footer from the configured drawer provider in a HandlerHelper.execute
 * runnable, then creates their views in a HandlerHelper.post runnable. The components list's
 * monitor guards both the list and the footer across the loader, setActionHandlerSet and destroy.
 * The atomic destroyed flag is checked at each stage and again under the lock, so a load that
 * finishes after destroy is discarded. Empty results hide the scroll area or the footer container.
 */
package com.evrinor.videa.module.core.config.navigation.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.Logger;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DrawerNavigationView extends LinearLayout {
  private static final String TAG = Logger.getTag(DrawerNavigationView.class);

  private final List<BindableComponent> components = new LinkedList<>();
  /**
   * Atomic because the loader runnable reads it while destroy writes it.
   */
  private final AtomicBoolean destroyed = new AtomicBoolean(false);
  private NestedScrollView scrollView;
  private LinearLayout itemsContainer;
  private FrameLayout footerContainer;
  /**
   * Read and written only under the components lock, like the list.
   */
  private BindableComponent footer;
  private ActionDispatcher actionHandlerSet;

  public DrawerNavigationView(Context context) {
    super(context);
    this.setup(context);
  }

  public DrawerNavigationView(Context context, @Nullable AttributeSet attributeSet) {
    super(context, attributeSet);
    this.setup(context);
  }

  public DrawerNavigationView(Context context, @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    this.setup(context);
  }

  public DrawerNavigationView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
    this.setup(context);
  }

  private void setup(final Context context) {
    if (this.isInEditMode()) {
      // In edit mode, attempt no setup
      return;
    }

    this.setOrientation(VERTICAL);
    // A clickable panel consumes touches on its empty areas instead of letting them reach views
    // behind it.
    this.setClickable(true);

    this.scrollView = new NestedScrollView(context);
    // Zero height with weight 1 gives the scroll view whatever height the wrap_content footer
    // leaves.
    final LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
    scrollParams.weight = 1f;
    this.scrollView.setLayoutParams(scrollParams);

    this.itemsContainer = new LinearLayout(context);
    // FrameLayout params, because the parent is the NestedScrollView, which lays out like a
    // FrameLayout.
    final FrameLayout.LayoutParams itemsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.itemsContainer.setOrientation(LinearLayout.VERTICAL);
    this.itemsContainer.setLayoutParams(itemsParams);

    this.footerContainer = new FrameLayout(context);
    final LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.footerContainer.setLayoutParams(footerParams);

    final DrawerNavigationProvider provider
        = (DrawerNavigationProvider)ConfigManager.getConfig().getNavigationProvider();

    if (provider == null) {
      Logger.error(TAG, "Attempt to create a DrawerNavigationView with a null navigation provider!");
      // Returning here also skips the addView calls at the end, leaving the panel with no
      // children.
      return;
    }

    HandlerHelper.execute(new Runnable() {
      @Override
      public final void run() {
        if (destroyed.get()) {
          // No longer relevant
          return;
        }

        Activity ctx = DialogHelper.getActivity(DrawerNavigationView.this);
        Bindable bindable = null;
        if (ctx instanceof BindableHolder) {
          bindable = ((BindableHolder) ctx).getBindable();
        }

        synchronized(DrawerNavigationView.this.components) {
          // Checked again under the lock that destroy holds, so nothing is kept after it cleared.
          if (destroyed.get()) {
            return;
          }
          // The provider is called while holding the lock, so destroy and setActionHandlerSet wait
          // until the components and footer are stored.
          DrawerNavigationView.this.components.addAll(provider.getComponents(bindable));
          DrawerNavigationView.this.footer = provider.getFooter(bindable);
        }

        HandlerHelper.post(new Runnable() {
          @Override
          public final void run() {
            if (destroyed.get()) {
              // No longer relevant
              return;
            }

            BindableComponent component;

            synchronized(DrawerNavigationView.this.components) {
              if (DrawerNavigationView.this.components.size() == 0) {
                Logger.debug(TAG, "No components generated for this navigation view");
                DrawerNavigationView.this.scrollView.setVisibility(GONE);
              } else {
                for (Iterator<BindableComponent> i = components.iterator(); i.hasNext(); ) {
                  component = i.next();

                  BindableComponent.DimensionSpec dim = component.getDimensions();
                  // Each view is sized from its component's own DimensionSpec rather than from the
                  // panel.
                  View v = component.createView(context, new FrameLayout.LayoutParams(
                      dim.getWidth(context),
                      dim.getHeight(context)
                  ));

                  // This may still be null; a later setActionHandlerSet reaches these components
                  // because they are already in the list.
                  component.setActionHandlerSet(DrawerNavigationView.this.actionHandlerSet);

                  component.setActive(true);
                  DrawerNavigationView.this.itemsContainer.addView(v);
                }
              }

              if (DrawerNavigationView.this.footer == null) {
                // GONE keeps the empty footer from taking any height below the scroll area.
                DrawerNavigationView.this.footerContainer.setVisibility(GONE);
              } else {
                BindableComponent.DimensionSpec dim = footer.getDimensions();
                View v = footer.createView(context, new FrameLayout.LayoutParams(
                    dim.getWidth(context),
                    dim.getHeight(context)
                ));

                footer.setActionHandlerSet(DrawerNavigationView.this.actionHandlerSet);

                footer.setActive(true);
                DrawerNavigationView.this.footerContainer.addView(v);
              }
            }
          }
        });
      }
    });

    // These run right after scheduling the load, so the containers are attached before the posted
    // runnable fills them.
    this.scrollView.addView(this.itemsContainer);

    this.addView(this.scrollView);
    this.addView(this.footerContainer);
  }

  public final void setActionHandlerSet(ActionDispatcher actionHandlerSet) {
    // The field is stored before taking the lock, so a posted runnable that has not yet created
    // the views will apply it.
    this.actionHandlerSet = actionHandlerSet;

    if (!this.destroyed.get()) {
      synchronized(this.components) {
        for (BindableComponent component : this.components) {
          component.setActionHandlerSet(this.actionHandlerSet);
        }

        if (this.footer != null) {
          this.footer.setActionHandlerSet(this.actionHandlerSet);
        }
      }
    }
  }

  public final void destroy() {
    // The flag is set before taking the lock, so loader stages waiting on it return without adding
    // anything; under the lock, each component and the footer is deactivated, released and
    // detached before being dropped.
    this.destroyed.set(true);
    this.actionHandlerSet = null;

    synchronized(this.components) {
      for (BindableComponent component : this.components) {
        component.setActive(false);
        component.release(this.getContext());
        component.setActionHandlerSet(null);
      }

      this.components.clear();

      if (this.footer != null) {
        this.footer.setActive(false);
        this.footer.release(this.getContext());
        this.footer.setActionHandlerSet(null);
        this.footer = null;
      }
    }
  }
}
