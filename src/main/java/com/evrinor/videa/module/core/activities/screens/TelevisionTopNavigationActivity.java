/*
 * Hosts screens on a television layout with a navigation menu placed above them. After
 * onPostCreate, setupMenu asks the configured navigation provider for a menu component. If one is
 * built, a runnable posted through HandlerHelper adds its view to tv_menu_layout, registers this
 * activity as its MenuListener and gives it focus. A floating menu overlays the content and fades
 * with focus through the listener callbacks, while a non-floating menu pushes the root view below
 * it. Fullscreen and navigation-style changes hide or show the menu, and back on the root screen
 * first returns focus to the menu.
 */
package com.evrinor.videa.module.core.activities.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationMenuProvider;
import com.evrinor.videa.module.core.config.navigation.NavigationProvider;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.fragments.ScreenFragment;

public final class TelevisionTopNavigationActivity extends BaseScreenActivity implements BindableComponent.MenuListener
{
    /**
     * Mirrors the provider's floating flag; true means the menu fades out when it loses focus. It
     * is volatile because setupMenu, which runs through HandlerHelper.execute, writes it and the
     * focus callbacks read it.
     */
    private volatile boolean fadeOnFocus = true;
    /**
     * Set together with menu in the posted runnable and cleared together in onDestroy; every
     * method that uses them null-checks both.
     */
    private View menuView = null;
    private BindableComponent menu = null;
    
    /**
     * Fade duration in milliseconds; 350 holds only until onCreate replaces it with the platform
     * medium animation time.
     */
    private int animDuration = 350;

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setupMenu is handed to HandlerHelper.execute rather than called inline, and it runs
        // after the layout has been set up, so tv_menu_layout can be found when the view runnable
        // looks it up.
        HandlerHelper.execute(
                new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        setupMenu();
                    }
                });
    }
    
    private void setupMenu()
    {
        // The activity may already be closing by the time this runs, and building a menu then
        // would attach views to a window that is going away.
        if(this.isFinishing() || this.isDestroyed())
        {
            return;
        }

        final NavigationProvider navigationProvider = ConfigManager.getConfig().getNavigationProvider();

        // Only providers that can build menus are handled; any other provider, and a null one
        // because instanceof is false for null, goes to the error log.
        if(navigationProvider instanceof NavigationMenuProvider) {
            final NavigationMenuProvider menuProvider = (NavigationMenuProvider) navigationProvider;
            final BindableComponent newMenu = menuProvider.createMenu(this.getBindingContext());

            // Set before the view exists so focus callbacks that arrive later already use the
            // right fade mode.
            this.fadeOnFocus = menuProvider.isFloating();

            if(newMenu != null) {
                // The finishing check is repeated inside the runnable because the activity can be
                // destroyed between posting and running.
                HandlerHelper.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (TelevisionTopNavigationActivity.this.isFinishing() || TelevisionTopNavigationActivity.this.isDestroyed()) {
                            return;
                        }

                        TelevisionTopNavigationActivity.this.menu = newMenu;
                        // Routes the component's focus events into updateMenuAlpha; onDestroy
                        // removes this listener again.
                        TelevisionTopNavigationActivity.this.menu.addMenuListener(TelevisionTopNavigationActivity.this);
                        TelevisionTopNavigationActivity.this.menu.setFocusable(true);

                        // The data binder is chosen from the menu's own data context, not from the
                        // current screen.
                        TelevisionTopNavigationActivity.this.menu.setDataBinder(TelevisionTopNavigationActivity.this.getDataBinder(TelevisionTopNavigationActivity.this.menu.getDataContext()));

                        // The menu fills tv_menu_layout in both directions.
                        TelevisionTopNavigationActivity.this.menuView = TelevisionTopNavigationActivity.this.menu.createView(TelevisionTopNavigationActivity.this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        //now set the menu to the layout
                        FrameLayout menuLayout = TelevisionTopNavigationActivity.this.findViewById(R.id.tv_menu_layout);
                        menuLayout.addView(TelevisionTopNavigationActivity.this.menuView);
                        menuLayout.setVisibility(View.VISIBLE);
                        // The navigation style or fullscreen may have been applied before the menu was here.
                        TelevisionTopNavigationActivity.this.updateMenuVisibility();

                        // A floating menu leaves the root view's layout rules alone, so the
                        // content sits underneath the menu.
                        if (!menuProvider.isFloating()) {
                            // a menu that doesn't float pushes the main view below it
                            FrameLayout view = TelevisionTopNavigationActivity.this.findViewById(TelevisionTopNavigationActivity.this.getRootViewId());
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            // The BELOW rule anchors main_root_view under tv_menu_layout.
                            lp.addRule(RelativeLayout.BELOW, menuLayout.getId());
                        }

                        // Gives the new menu the initial focus, so D-pad navigation starts in the
                        // menu.
                        TelevisionTopNavigationActivity.this.menuView.requestFocus();
                    }
                });
            }
        }
        else
        {
            Logger.error(this.TAG, "Error creating navigation for television, navigation provider in the config was null");
        }
    }
    
    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        
        // Cleanup runs only if setupMenu attached a menu: the view is destroyed, the listener
        // removed, both fields cleared, and fadeOnFocus returned to its default of true.
        if(this.menu != null)
        {
            this.menu.destroyView(this);
            this.menu.removeMenuListener(this);
            this.menu = null;

            this.menuView = null;

            this.fadeOnFocus = true;
        }
    }

    @Override
    public final boolean handleBack()
    {
        if(this.menu != null && this.menuView != null) {
            // On the root screen (back stack count 1) with focus in the content, back moves focus
            // to the menu instead of leaving. Example: focus on a grid, first back focuses the
            // menu; a second back, with the menu now focused, goes to super.handleBack. If
            // requestFocus returns false, default handling runs.
            if (this.getBackStackCount() == 1 && !this.menu.isFocused() && !this.menu.hasFocusedChild()) {
                if (this.menuView.requestFocus()) {
                    return true;
                }
            }
        }

        return super.handleBack();
    }

    @Override
    protected final void applyNavigationStyle(ScreenFragment screen, NavigationState navigationState)
    {
        super.applyNavigationStyle(screen, navigationState);
        
        this.updateMenuVisibility();
    }

    @Override
    protected final void onFullscreenChanged(boolean fullscreen)
    {
        super.onFullscreenChanged(fullscreen);

        this.updateMenuVisibility();
    }
    
    private void updateMenuVisibility()
    {
        if(this.menuView != null)
        {
            // GONE, so the menu takes no space, while fullscreen or while the current navigation
            // state hides navigation; otherwise VISIBLE.
            this.menuView.setVisibility(this.isFullscreen() || !this.isNavigationVisible() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.activity_home_television;
    }

    @Override
    protected final int getRootViewId()
    {
        // setupMenu also uses this id to find the view it pushes below a non-floating menu.
        return R.id.main_root_view;
    }

    @Override
    protected final int getContainerId()
    {
        return R.id.main_video_player_container;
    }

    ////////////////////////////
    // BindableComponent.MenuListener Implementation
    ////////////////////////////

    @Override
    public final void onMenuSelected(BindableComponent component, boolean hasFocus) {
        // Every MenuListener callback funnels into updateMenuAlpha and ignores its arguments,
        // since updateMenuAlpha reads the menu's focus state directly.
        this.updateMenuAlpha();
    }

    @Override
    public final void onMenuChanged(BindableComponent oldMenu, BindableComponent newMenu, boolean newMenuFocused) {
        this.updateMenuAlpha();
    }

    @Override
    public final void onMenuAdded(BindableComponent oldMenu, BindableComponent newMenu, boolean newMenuFocused) {
        this.updateMenuAlpha();
    }

    @Override
    public final void onMenuRemoved(BindableComponent oldMenu, BindableComponent newMenu, boolean newMenuFocused) {
        this.updateMenuAlpha();
    }
    
    private void updateMenuAlpha()
    {
        // A docked menu (fadeOnFocus false) keeps its alpha and never fades.
        if(!this.fadeOnFocus)
        {
            return;
        }
        
        if(this.menu != null && this.menuView != null)
        {
            // Fades to fully opaque while the menu or any child holds focus and to fully
            // transparent otherwise, over animDuration milliseconds.
            if(this.menu.isFocused() || this.menu.hasFocusedChild())
            {
                this.menuView.animate().alpha(1f).setDuration(this.animDuration).start();
            }
            else
            {
                this.menuView.animate().alpha(0.0f).setDuration(this.animDuration).start();
            }
        }
        else
        {
            // Focus callbacks can still arrive after onDestroy has cleared menu and menuView; they
            // are only logged.
            Logger.debug(this.TAG, "Got focus change callback after menu view has been destroyed");
        }
    }
}
