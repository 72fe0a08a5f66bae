package com.evrinor.videa.module.core.activities.screens;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.ActionNotSupportedException;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.config.navigation.drawer.DrawerNavigationProvider;
import com.evrinor.videa.module.core.config.navigation.drawer.DrawerNavigationView;
import com.evrinor.videa.module.core.fragments.ScreenFragment;
import com.evrinor.videa.module.core.helpers.ImageHelper;

/**
 * The Activity (Controller) which hosts the navigation drawer (see {@link DrawerNavigationView}).
 */
public final class DrawerNavigationActivity extends ToolbarScreenActivity {
    /** The DrawerLayout associated with this Activity. */
    private DrawerLayout drawerLayout;

    /** The navigation panel. */
    private View drawerPanel;

    /** The drawer navigation view. */
    private DrawerNavigationView drawerNavView;

    /** Inset amount in pixels for the status bar region. */
    private int statusBarInset;

    /** Leveraged drawer toggle to control the indicator. */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Default constructor.
     */
    public DrawerNavigationActivity() {
        // Stays 0 until onCreate measures the status bar, so an inset requested earlier pads by
        // nothing.
        this.statusBarInset = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.drawerLayout = this.findViewById(R.id.drawer_layout);
        this.drawerPanel = this.findViewById(R.id.nav_view);
        this.drawerNavView = this.findViewById(R.id.nav_view_menu);

        // on lollipop devices, need to add the status bar inset value
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the inset stays 0, so a style asking for a status bar inset leaves
            // the panel unpadded.
            this.statusBarInset = DialogHelper.getStatusBarHeight(this);
        }
        else {
            this.statusBarInset = 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The configured provider must be a DrawerNavigationProvider or this cast throws
        // ClassCastException. A null provider only logs, leaving the drawer without background,
        // logo, action handler or width.
        final DrawerNavigationProvider provider = ((DrawerNavigationProvider)ConfigManager.getConfig()
                .getNavigationProvider());

        if(provider == null) {
            Logger.error(this.TAG, "Failed to setup navigation: NavigationProvider appears to be null");
            return;
        }

        // apply the configured drawer background
        this.drawerPanel.setBackground(provider.getBackgroundDrawable());

        // fetch the nav logo if present
        final String logoUrl = provider.getLogoUrl();
        // Null or empty URLs skip loading, so the image views keep whatever the layout gives them.
        if(!TextUtils.isEmpty(logoUrl)) {
            ImageHelper.loadImage(this, logoUrl, this.drawerPanel.findViewById(R.id.nav_view_logo));
        }

        // also fetch the background if present
        final String bgUrl = provider.getBackgroundUrl();
        if(!TextUtils.isEmpty(bgUrl)) {
            ImageHelper.loadImage(this, bgUrl, this.drawerPanel.findViewById(R.id.nav_view_background));
        }

        this.drawerNavView.setActionHandlerSet(new DrawerActionHandler(this) {
            @Override
            protected final void handleAction(final Action action, final Runnable proceedRunnable) {
                // we want to close the drawer after the click event, with the dispatched event happening after a
                // slight delay to allow the drawer animation to complete
                DrawerNavigationActivity.this.drawerLayout.closeDrawers();

                // proceedRunnable must run for the action's event to reach the delegate callback
                // at all.
                HandlerHelper.executeDelayed(proceedRunnable, 150L);
            }
        });

        // if set, apply the drawer panel width
        final BindableComponent.DimensionSpec drawerWidth = provider.getDrawerWidthSpec();
        // Without a width spec the panel keeps its layout width.
        if(drawerWidth != null) {
            final ViewGroup.LayoutParams params = this.drawerPanel.getLayoutParams();
            params.width = drawerWidth.resolve(this);
            this.drawerPanel.setLayoutParams(params);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();

        this.drawerNavView.destroy();

        this.drawerLayout = null;
        this.drawerPanel = null;
        this.drawerNavView = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyNavigationStyle(final ScreenFragment screen, final NavigationState style) {
        // ensure parent entirely calls before any of its extension-specific calls
        super.applyNavigationStyle(screen, style);

        // apply the status bar inset if requested by the new nav style
        if(style.needsStatusBarInset()) {
            // Padding replaces all four sides, so any left, right or bottom padding from the
            // layout becomes 0.
            this.drawerPanel.setPadding(0, this.statusBarInset, 0, 0);
        }
        else {
            this.drawerPanel.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setupToolbar(final Toolbar toolbar) {
        super.setupToolbar(toolbar);

        // The previous toggle is unregistered first, so repeated toolbar setup does not leave
        // stale toggles listening to the drawer.
        if(this.drawerToggle != null) {
            this.drawerLayout.removeDrawerListener(this.drawerToggle);
        }

        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string
                .navigation_drawer_open, R.string.navigation_drawer_close);

        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            // Read while this listener is being constructed, before
            // setToolbarNavigationClickListener stores it, so this is the toggle's earlier
            // listener and never this one.
            private final View.OnClickListener originalListener = DrawerNavigationActivity.this.drawerToggle
                    .getToolbarNavigationClickListener();

            @Override
            public final void onClick(final View v) {
                // At the root screen the button keeps the toggle's behaviour; deeper in the back
                // stack it navigates back instead.
                if(DrawerNavigationActivity.this.getBackStackCount() <= 1) {
                    if(this.originalListener != null) {
                        this.originalListener.onClick(v);
                    }
                }
                else {
                    DrawerNavigationActivity.this.navigateBack();
                }
            }
        });

        this.updateDrawerIndicator();
    }

    private void updateDrawerIndicator() {
        final ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            if(this.getBackStackCount() <= 1) {
                if(this.drawerToggle != null) {
                    this.drawerToggle.setDrawerIndicatorEnabled(true);
                    // Removed first, so a toggle already listening is not added twice.
                    this.drawerLayout.removeDrawerListener(this.drawerToggle);
                    this.drawerLayout.addDrawerListener(this.drawerToggle);
                    // Brings the indicator in line with the drawer's current open or closed state.
                    this.drawerToggle.syncState();
                }
            }
            else if(this.drawerToggle != null) {
                // Home-as-up is cleared around the indicator change and then set again, so the bar
                // ends up showing the up arrow while the drawer indicator is off.
                actionBar.setDisplayHomeAsUpEnabled(false);
                this.drawerToggle.setDrawerIndicatorEnabled(false);
                this.drawerLayout.removeDrawerListener(this.drawerToggle);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected final void onScreenChanged(final ScreenFragment.ScreenFragmentHolder newScreen, final boolean isNewScreenRoot) {
        super.onScreenChanged(newScreen, isNewScreenRoot);
        // Back stack depth decides between drawer icon and up arrow, so every screen change
        // refreshes it.
        this.updateDrawerIndicator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_home_drawer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getRootViewId() {
        return R.id.main_root_view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getContainerId() {
        return R.id.activity_home_drawer_root;
    }

    /**
     * The Base Nav Drawer Action Handler.
     */
    abstract static class DrawerActionHandler implements ActionDispatcher {
        /** The delegate callback dispatcher. */
        private final ActionDispatcher delegate;

        /**
         * Instantiates a new Drawer Action Handler.
         *
         * @param screenActivity The Screen Activity from which the handler's callbacks originate.
         */
        DrawerActionHandler(final BaseScreenActivity screenActivity) {
            // Actions reach AppActionDispatcher through the activity's wrapActionHandler, the same
            // path BottomNavigationActivity uses.
            this(screenActivity.wrapActionHandler(AppActionDispatcher.getInstance()));
        }

        /**
         * Instantiates a new Drawer Action Handler.
         *
         * @param delegate The handler to which all actions are ultimately delegated.
         */
        DrawerActionHandler(final ActionDispatcher delegate) {
            this.delegate = delegate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final <T extends Action> ActionCallback<? super T> dispatch(final T action) throws
                ActionNotSupportedException {
            // wrap the callback so that we can provide event interception as needed
            return new ActionCallback<T>() {
                /** The delegated callback for this specific event. */
                private final ActionCallback<? super T> callback = DrawerActionHandler.this.delegate.dispatch(action);

                /**
                 * {@inheritDoc}
                 */
                @Override
                public final void onEvent(final ActionCallback.ActionEvent<? extends T> event) {
                    // The delegate was already dispatched when this callback was built, so its
                    // ActionNotSupportedException surfaces from dispatch. Code 0 goes straight to
                    // the delegate on the calling thread and skips handleAction; any other code
                    // waits for a posted task, handleAction, and then a separate HandlerHelper
                    // task.
                    if(action.getActionCode() == 0) {
                        this.callback.onEvent(event);
                    }
                    else {
                        HandlerHelper.post(new Runnable() {
                            @Override
                            public final void run() {
                                DrawerActionHandler.this.handleAction(action, new Runnable() {
                                    @Override
                                    public final void run() {
                                        // async the delegate
                                        HandlerHelper.execute(new Runnable() {
                                            @Override
                                            public final void run() {
                                                callback.onEvent(event);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }
            };
        }

        /**
         * Sub classes implement this to handle navigation events.
         *
         * @param action The action to dispatch.
         * @param proceedRunnable The (Non-Null) runnable that continues execution of the action after running
         *                        subclass behavior.
         */
        abstract protected void handleAction(final Action action, final Runnable proceedRunnable);
    }
}
