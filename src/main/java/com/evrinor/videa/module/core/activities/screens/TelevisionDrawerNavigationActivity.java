package com.evrinor.videa.module.core.activities.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.config.navigation.drawer.DrawerNavigationView;
import com.evrinor.videa.module.core.config.navigation.drawer.TelevisionNavigationProvider;
import com.evrinor.videa.module.core.fragments.ScreenFragment;
import com.evrinor.videa.module.core.helpers.ImageHelper;
import com.evrinor.videa.module.core.views.SizeAwareFrameLayout;

/**
 * Television drawer that slides the drawer and content with TranslateAnimations and opens or
 * closes as D-pad focus enters or leaves it. Only the drawer animations report to this listener,
 * so they alone drive animating and drawerOpen; the drawer starts open, and initialState holds
 * until its first close.
 */
public final class TelevisionDrawerNavigationActivity extends BaseScreenActivity implements Animation
        .AnimationListener {
    /** The navigation container. */
    private SizeAwareFrameLayout drawerContainer;

    /** The drawer navigation view. */
    private DrawerNavigationView drawerNavView;

    /** The content view. */
    private ViewGroup contentView;

    /** The Animation with which to open the drawer. */
    private Animation drawerOpenAnimation;

    /** The Animation with which to open the content. */
    private Animation contentOpenAnimation;

    /** The Animation with which to close the drawer. */
    private Animation drawerCloseAnimation;

    /** The Animation with which to close the content. */
    private Animation contentCloseAnimation;

    /** Flag used to track whether navigation drawer is currently open or closed. */
    private boolean drawerOpen = true;

    /** The width of the navigation drawer. */
    private int drawerWidth;

    /** Indicates if the drawer is still in its initial state and has not yet been closed. */
    private boolean initialState = true;

    /** The last focused View within the drawer. */
    private View savedDrawerFocus;

    /** The last focused View within the content. */
    private View savedContentFocus;

    /** Flag used to track whether drawer is currently animating. */
    private boolean animating;

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.drawerContainer = this.findViewById(R.id.tv_nav_view);
        this.drawerNavView = this.findViewById(R.id.tv_nav_view_menu);
        this.contentView = this.findViewById(this.getRootViewId());

        // Closing with giveFocus true hands focus to the content before the action proceeds 150 ms
        // later.
        this.drawerNavView.setActionHandlerSet(new DrawerNavigationActivity.DrawerActionHandler(this) {
            @Override
            protected final void handleAction(final Action action, final Runnable proceedRunnable) {
                // close the drawer, then proceed with the action after a slight delay
                TelevisionDrawerNavigationActivity.this.closeDrawer(true);
                HandlerHelper.executeDelayed(proceedRunnable, 150L);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The provider must be a TelevisionNavigationProvider or this cast throws. With a null
        // provider none of the focus or size listeners below are installed, so the animations are
        // never built.
        final TelevisionNavigationProvider provider = ((TelevisionNavigationProvider)ConfigManager.getConfig
                ().getNavigationProvider());

        if(provider == null) {
            Logger.error(this.TAG, "Failed to setup navigation: NavigationProvider appears to be null");
            return;
        }

        // fetch and apply any drawable data that has been configured
        this.drawerContainer.setBackground(provider.getBackgroundDrawable());

        // fetch the nav logo if present
        final String logoUrl = provider.getLogoUrl();
        if(!TextUtils.isEmpty(logoUrl)) {
            ImageHelper.loadImage(this, logoUrl, this.drawerContainer.findViewById(R.id.nav_view_logo));
        }

        // also fetch the background if present
        final String bgUrl = provider.getBackgroundUrl();
        if(!TextUtils.isEmpty(bgUrl)) {
            ImageHelper.loadImage(this, bgUrl, this.drawerContainer.findViewById(R.id.nav_view_background));
        }

        // set the descendant focusability for the nav box
        this.drawerContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The container itself takes focus while its children are blocked, so D-pad movement lands
        // on it first and its focus change opens the drawer; onDrawerOpened then unblocks the
        // children.
        this.drawerContainer.setFocusable(true);
        this.drawerContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(final View v, final boolean hasFocus) {
                // open or close the drawer as the drawer container gains or loses focus
                if(v == TelevisionDrawerNavigationActivity.this.drawerContainer) {
                    if(hasFocus && !TelevisionDrawerNavigationActivity.this.drawerOpen) {
                        Logger.info(TelevisionDrawerNavigationActivity.this.TAG, "Opening drawer because navigation " +
                                "drawer GOT" +
                                " focus");
                        // openDrawer does nothing while animating, so focus changes during an
                        // animation are ignored.
                        TelevisionDrawerNavigationActivity.this.openDrawer();
                    }
                    else if(!hasFocus && TelevisionDrawerNavigationActivity.this.drawerOpen) {
                        // Closing on focus loss passes giveFocus false, keeping whatever view took
                        // focus.
                        Logger.info(TelevisionDrawerNavigationActivity.this.TAG, "Closing drawer because navigation " +
                                "drawer LOST" +
                                " focus");
                        // only want to close if the drawer is actually opened
                        TelevisionDrawerNavigationActivity.this.closeDrawer(false);
                    }
                }
            }
        });

        this.drawerContainer.setOnSizeChangedListener(new SizeAwareFrameLayout.OnSizeChangedListener() {
            @Override
            public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
                Logger.debug(TelevisionDrawerNavigationActivity.this.TAG, "onSizeChanged() called with: width = [" +
                        w + "], height = [" + h + "], oldWidth = [" + oldw + "], oldHeight = ["
                        + oldh + "]");

                // only reset the animation if the width has changed - height shouldn't matter anyway
                if(w != TelevisionDrawerNavigationActivity.this.drawerWidth) {
                    Logger.info(TelevisionDrawerNavigationActivity.this.TAG, "Drawer width changed; resetting " +
                            "animations");
                    TelevisionDrawerNavigationActivity.this.drawerWidth = w;
                    TelevisionDrawerNavigationActivity.this.resetAnimations();
                }
            }
        });
    }

    /**
     * Reinitializes the drawer animation configuration.  This should be called whenever the width of the nav drawer
     * changes in order to ensure the animation properly positions the content views.
     */
    private void resetAnimations() {
        // cancel all animations
        if(this.drawerOpenAnimation != null) {
            // Cancelled before being replaced, so no running animation keeps its old offsets.
            this.drawerOpenAnimation.cancel();
        }
        if(this.drawerCloseAnimation != null) {
            this.drawerCloseAnimation.cancel();
        }
        if(this.contentOpenAnimation != null) {
            this.contentOpenAnimation.cancel();
        }
        if(this.contentCloseAnimation != null) {
            this.contentCloseAnimation.cancel();
        }

        final TelevisionNavigationProvider provider = (TelevisionNavigationProvider)ConfigManager
                .getConfig().getNavigationProvider();
        if(provider == null) {
            return;
        }

        // get measurement unit (dip or percent) and calculate positions based on that unit
        final int drawerPixelWidth;
        if(provider.isPercentWidth()) {
            // A fraction of the container width: 0.25 with a 1920 px container gives 480 px.
            drawerPixelWidth = (int)(provider.getWidthValue() * this.drawerWidth);
        }
        else {
            // avoid the situation where we set a size greater than the actual container size
            drawerPixelWidth = Math.min(ArrayUtils.dpToPx(this.getApplicationContext(), provider.getWidthValue()),
                    this.drawerWidth);
        }

        final long animationDuration = provider.getAnimationDuration();
        final float contentScale = provider.getContentScale();

        // Offset that leaves drawerPixelWidth of the drawer on screen when closed, with content
        // shifted right by the remaining distance times (1 - contentScale) while open. Example:
        // width 1920, visible 480, scale 0.75 gives -1440 and 360.
        final float drawerClosePosition = -this.drawerWidth + drawerPixelWidth;
        final int contentClosePosition = (int)(
                -drawerClosePosition * (1.0f - contentScale)
        );

        // create the animations to open and close the drawer and give way
        this.drawerOpenAnimation = new TranslateAnimation(drawerClosePosition, 0, 0, 0);
        this.drawerOpenAnimation.setAnimationListener(this);
        // TranslateAnimation only moves drawing, not layout; fillAfter keeps each end position on
        // screen after the animation finishes.
        this.drawerOpenAnimation.setFillAfter(true);
        this.drawerOpenAnimation.setDuration(animationDuration);

        this.drawerCloseAnimation = new TranslateAnimation(0, drawerClosePosition, 0, 0);
        this.drawerCloseAnimation.setAnimationListener(this);
        this.drawerCloseAnimation.setFillAfter(true);
        this.drawerCloseAnimation.setDuration(animationDuration);

        // Content animations have no listener, so their end never changes drawer state.
        this.contentOpenAnimation = new TranslateAnimation(0, contentClosePosition, 0, 0);
        this.contentOpenAnimation.setFillAfter(true);
        this.contentOpenAnimation.setDuration(animationDuration);

        this.contentCloseAnimation = new TranslateAnimation(contentClosePosition, 0, 0, 0);
        this.contentCloseAnimation.setFillAfter(true);
        this.contentCloseAnimation.setDuration(animationDuration);

        // set the view positions now that we have an initial width
        if(this.initialState) {
            Logger.info(this.TAG, "Still in the initial state and have received a new width; setting view positions");
            this.animateOpen();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key presses are swallowed mid-animation so focus cannot move while views are between
        // positions.
        if(this.animating) {
            Logger.warn(this.TAG, "Consuming event [" + event + "] because drawer is performing an animation.");
            return true;
        }

        // force a drawer open/close when there is no focusable view in the pressed direction
        boolean consumed = false;

        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Directional keys toggle the drawer only at an edge: right with nothing further
                // right closes it, left with nothing further left opens it.
                if(this.drawerOpen && !this.hasFocusableInDirection(View.FOCUS_RIGHT)) {
                    Logger.info(this.TAG, "No focusable to the RIGHT with drawer OPEN; closing drawer and consuming " +
                            "key event.");
                    consumed = true;
                    this.closeDrawer(false);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(!this.drawerOpen && !this.hasFocusableInDirection(View.FOCUS_LEFT)) {
                    Logger.info(this.TAG, "No focusable to the LEFT with drawer CLOSED; opening drawer and consuming " +
                            "key event.");
                    consumed = true;
                    this.openDrawer();
                }
                break;
            default:
                break;
        }

        // handle the event as per usual
        return consumed || super.onKeyDown(keyCode, event);
    }

    /**
     * Checks to see if there is a next focusable view available in the provided direction.
     *
     * @param direction The direction to check for a next focusable view.
     * @return true if there is a next focusable view in this direction; false otherwise.
     */
    private boolean hasFocusableInDirection(final int direction) {
        final View currentFocus = this.getCurrentFocus();
        // No current focus counts as nothing in that direction, so the key toggles the drawer.
        return (currentFocus != null && currentFocus.focusSearch(direction) != null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();

        this.drawerNavView.destroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean handleBack() {
        // provide special back press prioritization such that we open the navigation drawer last
        if(super.handleBack()) {
            // Returns false only when the parent does not handle the press and the drawer is
            // already open.
            return true;
        }
        else if(!this.drawerOpen) {
            this.openDrawer();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_home_television_drawer;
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
     * Triggers opening of the drawer.
     */
    private void openDrawer() {
        // Refused while animating or already open; the warning is the only effect.
        if(!this.animating && !this.drawerOpen) {
            this.animateOpen();
        }
        else {
            Logger.warn(this.TAG, "Failed to open drawer because drawer is either performing an animation or is " +
                    "already OPEN.");
        }
    }

    /**
     * Starts the opening animations for the navigation drawer.
     */
    private void animateOpen() {
        // Before the first width arrives the animations are null, so the state switches without
        // moving any view.
        if(this.drawerOpenAnimation == null || this.contentOpenAnimation == null) {
            Logger.error(this.TAG, "Opening animations are invalid!  Setting state to OPEN without animation!");
            this.onDrawerOpened();
            return;
        }

        this.drawerContainer.startAnimation(this.drawerOpenAnimation);
        this.contentView.startAnimation(this.contentOpenAnimation);
    }

    /**
     * Starts the closing animations for the navigation drawer.
     *
     * @param giveFocus If the drawer is closed, true indicates this closure was intentionally initialized via key
     *                  press and we should forcibly assign focus to a View in the contentView; false indicates we
     *                  should keep the current focus unmodified.
     */
    private void closeDrawer(final boolean giveFocus) {
        // Refused while animating or already closed, including the giveFocus request.
        if(!this.animating && this.drawerOpen) {
            this.animateClose();
            if(giveFocus) {
                // Requested while the close animation runs; onDrawerClosed moves focus again when
                // it ends.
                this.contentView.requestFocus();
            }
        }
        else {
            Logger.warn(this.TAG, "Failed to close drawer because drawer is either performing an animation or is " +
                    "already CLOSED.");
        }
    }

    /**
     * Starts the closing animations for the navigation drawer.
     */
    private void animateClose() {
        if(this.drawerCloseAnimation == null || this.contentCloseAnimation == null) {
            Logger.error(this.TAG, "Closing animations are invalid!  Setting state to CLOSED without animation!");
            this.onDrawerClosed();
            return;
        }

        this.drawerContainer.startAnimation(this.drawerCloseAnimation);
        this.contentView.startAnimation(this.contentCloseAnimation);
    }

    /**
     * Called when the drawer goes from closed to open.
     */
    private void onDrawerOpened() {
        Logger.info(this.TAG, "Navigation drawer has been OPENED.");

        // attempt to find the currently focused view within the contentView
        this.savedContentFocus = this.findFocusedView(this.contentView);

        // ensure content view focus is locked
        this.contentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // enable inner focus for nav view
        this.drawerContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // move focus to the last focused drawer button if available, or fall back to the drawer itself
        View nextFocus = this.drawerContainer;
        if(this.savedDrawerFocus != null) {
            nextFocus = this.savedDrawerFocus;
        }

        // shift focus away from current view
        final View currentFocus = this.getCurrentFocus();
        if(currentFocus != null) {
            // shift focus away from a focused child view before moving the focus entirely
            currentFocus.clearFocus();
        }

        // move focus to the drawer container or last focused view within it
        nextFocus.requestFocus();

        // onAnimationEnd has already set this; the assignment matters on the no-animation path.
        this.drawerOpen = true;
    }

    /**
     * Called when the drawer goes from open to closed.
     */
    private void onDrawerClosed() {
        Logger.info(this.TAG, "Navigation drawer has been CLOSED.");

        // attempt to find the currently focused view within the navigation view box
        this.savedDrawerFocus = this.findFocusedView(this.drawerNavView);

        // ensure drawer container focus is locked
        this.drawerContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // enable focus for contentView
        this.contentView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // move focus to the last focused content button if available, or fall back to the contentView itself
        View nextFocus = this.contentView;
        if(this.savedContentFocus != null) {
            nextFocus = this.savedContentFocus;
        }

        // shift focus away from current view
        final View currentFocus = this.getCurrentFocus();
        if(currentFocus != null) {
            // shift focus away from a focused child view before moving the focus entirely
            currentFocus.clearFocus();
        }

        // move focus to the content container or last focused view within it
        nextFocus.requestFocus();

        this.drawerOpen = false;

        // the first close ends the initial state
        if(this.initialState) {
            // From here on, width changes rebuild the animations without replaying the open.
            this.initialState = false;
        }
    }

    /**
     * Finds the focused child View within the passed parent View.
     *
     * @param parent The View from which to start searching.
     * @return The focused View, or null if none is found.
     */
    private View findFocusedView(final View parent) {
        // Follows the focused-child chain down from parent; returns parent itself if it holds
        // focus, or null when the chain ends at no focused view.
        View view = parent;

        while(view != null) {
            if(view.isFocused()) {
                break;
            }
            else if(view instanceof ViewGroup) {
                view = ((ViewGroup)view).getFocusedChild();
            }
            else {
                view = null;
            }
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationStart(final Animation animation) {
        // Set for either drawer animation and cleared in onAnimationEnd.
        this.animating = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // drawerOpen is set before the handlers and animating cleared after them, so focus changes
        // they cause cannot start another open or close.
        this.drawerOpen = (animation == this.drawerOpenAnimation);

        if(animation == this.drawerOpenAnimation) {
            this.onDrawerOpened();
            this.animating = false;
        }
        else if(animation == this.drawerCloseAnimation) {
            this.drawerOpen = false;
            this.onDrawerClosed();
            this.animating = false;
        }
        else {
            // Content animations have no listener, so only animations started elsewhere with this
            // listener land here.
            Logger.error(this.TAG, "Unexpected animation ended.  Animation uses `this` as its AnimationListener but" +
                    " doesn't handle any events.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationRepeat(final Animation animation) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void applyNavigationStyle(final ScreenFragment screen, final NavigationState style) {
        // ensure top level hierarchy methods are called before invoking subtype specific concerns
        super.applyNavigationStyle(screen, style);


        // Drawer visibility is recomputed for each applied style as well as on fullscreen changes.
        this.updateDrawerVisibility();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onFullscreenChanged(final boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);

        // drawer should be hidden appropriately in fullscreen mode
        this.updateDrawerVisibility();
    }

    /**
     * Sets the visibility of the drawer based on nav state and current fullscreen state.
     */
    private void updateDrawerVisibility() {
        // ensure a valid nav container hierarchy first
        if(this.drawerContainer != null) {
            // Hidden whenever the player is visible or there are no navigation items.
            this.drawerContainer.setVisibility(!this.isPlayerVisible() && this.hasNavigationItems() ? View.VISIBLE :
                    View.GONE);
        }
    }
}
