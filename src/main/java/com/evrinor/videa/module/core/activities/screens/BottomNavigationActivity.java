package com.evrinor.videa.module.core.activities.screens;

import android.os.Bundle;
import android.view.View;

import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.config.navigation.bottom.BottomNavigationView;
import com.evrinor.videa.module.core.fragments.ScreenFragment;

/**
 * The Activity (Controller) which hosts the bottom navigation bar (see {@link BottomNavigationView}).
 */
public final class BottomNavigationActivity extends ToolbarScreenActivity {
    /** The bottom navigation view. */
    private BottomNavigationView navigationView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.navigationView = this.findViewById(R.id.bottom_nav);
        assert navigationView != null;
        // The layout must contain bottom_nav; if it does not, this call throws a
        // NullPointerException.
        this.navigationView.setActionHandlerSet(this.wrapActionHandler(AppActionDispatcher.getInstance()));

        this.attachNavigation(this.navigationView, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void applyNavigationStyle(final ScreenFragment screen, final NavigationState style) {
        // ensure parent entirely calls before any of its extension-specific calls
        super.applyNavigationStyle(screen, style);

        // control the visibility of the actual bottom navigation view based on the navigation style
        this.navigationView.setVisibility(style.isVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // The view is detached before it is destroyed, then the field is cleared;
        // refreshNavigation or applyNavigationStyle called after this point would throw a
        // NullPointerException.
        this.detachNavigation(this.navigationView);

        this.navigationView.destroy();
        this.navigationView = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getLayoutResId() {
        // This layout must provide bottom_nav, main_root_view and main_video_player_container,
        // which onCreate and the id getters below look up.
        return R.layout.activity_home_bottom_nav;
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
        return R.id.main_video_player_container;
    }

    /**
     * Updates the navigation view with the current navigation items.
     */
    public final void refreshNavigation() {
        // Valid only between onCreate and onDestroy, while navigationView is set.
        this.navigationView.updateSelection(this, this.getNavigationItems());
    }
}
