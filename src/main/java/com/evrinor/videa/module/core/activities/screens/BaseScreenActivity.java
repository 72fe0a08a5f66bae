package com.evrinor.videa.module.core.activities.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.BaseActivity;
import com.evrinor.videa.module.core.activities.lifecycle.ResetActivity;
import com.evrinor.videa.module.core.activities.screens.items.ScreenItem;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.ActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.ActionHandler;
import com.evrinor.videa.module.core.components.listeners.actions.ActionProvider;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationBackAction;
import com.evrinor.videa.module.core.config.UIConfig;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.bindables.BindableWrapper;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.fragments.ScreenFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An activity that shows configured screens, each in a {@link ScreenFragment} in its container,
 * with a back stack of its own. It starts at the screen that the post-intent action of its intent
 * navigates to, else at the default screen of the UI configuration in use, on which any other
 * post-intent action then runs.
 */
public abstract class BaseScreenActivity extends BaseActivity implements ActionProvider, NavigationState.ScreenListener, BindableHolder
{
    /** The tag of the player fragment that playback adds to the activity. */
    public static final String PLAYER_TAG = "player";
    public static final String EXTRA_POST_INTENT_ACTION = "ScreenActivity.BUNDLE_POST_INTENT_ACTION";
    public static final String EXTRA_POST_INTENT_ACTION_BINDABLE = "ScreenActivity.BUNDLE_POST_INTENT_ACTION_BINDABLE";
    private static final String STATE_BACK_STACK = "BaseScreenActivity.STATE_BACK_STACK";

    private final ArrayList<ScreenFragment.ScreenFragmentHolder> backStack = new ArrayList<>();
    private final List<ScreenSelectionListener> navigationListeners = new CopyOnWriteArrayList<>();
    private boolean fullscreen;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!ConfigManager.getInstance().isInitialized())
        {
            // The process was restarted into this screen: the app starts anew.
            this.startActivity(ResetActivity.createIntent(this.getApplication()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            this.finish();
            return;
        }
        this.setContentView(this.getLayoutResId());
        final ArrayList<ScreenFragment.ScreenFragmentHolder> saved = (savedInstanceState != null)
                ? savedInstanceState.<ScreenFragment.ScreenFragmentHolder>getParcelableArrayList(STATE_BACK_STACK) : null;
        if (saved != null)
        {
            for (final ScreenFragment.ScreenFragmentHolder holder : saved)
            {
                final Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(holder.getScreenId());
                if (fragment instanceof ScreenFragment)
                {
                    holder.attachFragment((ScreenFragment) fragment);
                }
                this.backStack.add(holder);
            }
            return;
        }
        final Action action = this.getIntent().getParcelableExtra(EXTRA_POST_INTENT_ACTION);
        if (!(action instanceof NavigationAction))
        {
            final UIConfig config = ConfigManager.getCurrentConfig();
            this.showContent(config.getDefaultScreenId(), false, null, null, null, true);
        }
        if (action != null)
        {
            final Bindable bindable = this.getIntent().getParcelableExtra(EXTRA_POST_INTENT_ACTION_BINDABLE);
            action.react(this.getActionListener(null), this, null, new BindableWrapper(bindable), null);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STATE_BACK_STACK, this.backStack);
    }

    /** The activity's layout. */
    protected abstract int getLayoutResId();

    /** The root view of the activity's layout. */
    protected abstract int getRootViewId();

    /** The view that holds the screens. */
    protected abstract int getContainerId();

    /** The view shown over the screens, such as search results. */
    protected int getOverlayViewId()
    {
        return R.id.main_overlay_view;
    }

    /**
     * Shows the screen on top of the back stack.
     *
     * @param autoRemoveOnNavigate whether the screen leaves the back stack once another is shown over it
     * @param resolver the collection whose first item the screen is bound to, or null
     * @param bindable the data the screen is bound to, or null
     * @param options the options the screen is shown with, or null
     * @param clearBackStack whether the back stack is emptied first
     */
    public void showContent(@NonNull final String screenId, final boolean autoRemoveOnNavigate, @Nullable final BindableResolver resolver,
                            @Nullable final Bindable bindable, @Nullable final Bindable options, final boolean clearBackStack)
    {
        final FragmentManager manager = this.getSupportFragmentManager();
        if (manager.isStateSaved())
        {
            return;
        }
        final FragmentTransaction transaction = manager.beginTransaction();
        final ScreenFragment.ScreenFragmentHolder top = this.getTopScreen();
        if (top != null && top.matchesArguments(screenId, resolver, bindable, options))
        {
            return;
        }
        if (clearBackStack)
        {
            for (final ScreenFragment.ScreenFragmentHolder holder : this.backStack)
            {
                holder.removeFragment(transaction);
            }
            this.backStack.clear();
        }
        else if (top != null && top.isAutoRemoveOnNavigate())
        {
            top.removeFragment(transaction);
            this.backStack.remove(top);
        }
        else if (top != null)
        {
            top.hideFragment(transaction);
        }
        final ScreenFragment.ScreenFragmentHolder holder = new ScreenFragment.ScreenFragmentHolder(screenId, resolver, bindable, options, autoRemoveOnNavigate);
        this.backStack.add(holder);
        holder.addFragment(transaction, this.getContainerId());
        transaction.commit();
        this.onScreenChanged(holder, true);
    }

    /** Goes back to the screen under the top one; with none, the activity leaves. */
    public void navigateBack()
    {
        if (this.backStack.size() <= 1)
        {
            this.finish();
            return;
        }
        final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.backStack.remove(this.backStack.size() - 1).removeFragment(transaction);
        final ScreenFragment.ScreenFragmentHolder top = this.getTopScreen();
        top.showFragment(transaction, this.getContainerId());
        transaction.commit();
        this.onScreenChanged(top, true);
        // A screen that has rendered shows its navigation again; a new one does once it renders.
        final ScreenFragment shown = top.getFragment();
        if (shown != null && shown.getNavigationState() != null)
        {
            this.applyNavigationStyle(shown, shown.getNavigationState());
        }
    }

    /** Handles back; true where it went back to an earlier screen. */
    public boolean handleBack()
    {
        if (this.backStack.size() > 1)
        {
            this.navigateBack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed()
    {
        if (!this.handleBack())
        {
            super.onBackPressed();
        }
    }

    public int getBackStackCount()
    {
        return this.backStack.size();
    }

    @Nullable
    private ScreenFragment.ScreenFragmentHolder getTopScreen()
    {
        return this.backStack.isEmpty() ? null : this.backStack.get(this.backStack.size() - 1);
    }

    /** The screen on top changed. */
    protected void onScreenChanged(@NonNull final ScreenFragment.ScreenFragmentHolder screen, final boolean animated)
    {
        this.hideKeyboard();
        for (final ScreenSelectionListener listener : this.navigationListeners)
        {
            listener.updateSelection(this, this.getNavigationItems());
        }
    }

    @Override
    public void onScreenShown(final ScreenFragment screen)
    {
        final ScreenFragment.ScreenFragmentHolder top = this.getTopScreen();
        if (top != null && top.getFragment() == screen)
        {
            this.applyNavigationStyle(screen, screen.getNavigationState());
        }
    }

    /** Shows the navigation that the shown screen asks for. */
    protected void applyNavigationStyle(@Nullable final ScreenFragment screen, @Nullable final NavigationState navigationState)
    {
        if (navigationState != null)
        {
            this.applyStatusBarPadding(navigationState.needsStatusBarInset());
            this.setStatusBarColor(navigationState.getStatusBarColor(this));
        }
    }

    /** Whether the content goes under the status bar, padded by its height. */
    protected void applyStatusBarPadding(final boolean apply)
    {
        final View root = this.findViewById(this.getRootViewId());
        if (root != null)
        {
            root.setPadding(root.getPaddingLeft(), apply ? DialogHelper.getStatusBarHeight(this) : 0, root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    /** The navigation state of the shown screen, or null. */
    @Nullable
    protected NavigationState getNavigationState()
    {
        final ScreenFragment.ScreenFragmentHolder top = this.getTopScreen();
        return (top != null && top.getFragment() != null) ? top.getFragment().getNavigationState() : null;
    }

    public boolean isNavigationVisible()
    {
        final NavigationState state = this.getNavigationState();
        return state == null || state.isVisible();
    }

    /** Whether the UI configuration in use has a navigation. */
    public boolean hasNavigationItems()
    {
        final UIConfig config = ConfigManager.getCurrentConfig();
        return config != null && config.getNavigation() != null;
    }

    /** The screens of the back stack, the bottom one first. */
    @NonNull
    public List<ScreenItem> getNavigationItems()
    {
        final List<ScreenItem> items = new ArrayList<>();
        for (final ScreenFragment.ScreenFragmentHolder holder : this.backStack)
        {
            items.add(new ScreenItem(holder.getScreenId()));
        }
        return items;
    }

    /** Tells the listener of each change of the shown screen, and now too where asked. */
    public void attachNavigation(@NonNull final ScreenSelectionListener listener, final boolean notifyNow)
    {
        this.navigationListeners.add(listener);
        if (notifyNow)
        {
            listener.updateSelection(this, this.getNavigationItems());
        }
    }

    public void detachNavigation(@NonNull final ScreenSelectionListener listener)
    {
        this.navigationListeners.remove(listener);
    }

    public boolean isFullscreen()
    {
        return this.fullscreen;
    }

    /** Shows the player over the whole screen, or not. */
    public void setFullscreen(final boolean fullscreen)
    {
        if (this.fullscreen != fullscreen)
        {
            this.fullscreen = fullscreen;
            this.onFullscreenChanged(fullscreen);
        }
    }

    /** The player went to, or left, the whole screen. */
    protected void onFullscreenChanged(final boolean fullscreen)
    {
        if (fullscreen)
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Whether a player shows in the activity. */
    public boolean isPlayerVisible()
    {
        final Fragment player = this.getSupportFragmentManager().findFragmentByTag(PLAYER_TAG);
        return player != null && player.isVisible();
    }

    public void hideKeyboard()
    {
        final View focus = this.getCurrentFocus();
        final InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null)
        {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** What navigation components are bound to: the shown screen's data. */
    @Nullable
    public Bindable getBindingContext()
    {
        return this.getBindable();
    }

    /** A binder on the given data context. */
    @NonNull
    public DataBinder getDataBinder(@Nullable final Object dataContext)
    {
        return new DataBinder.Builder().withBindable((dataContext instanceof Bindable) ? (Bindable) dataContext : null).build();
    }

    /** The shown screen's data, or null. */
    @Nullable
    @Override
    public Bindable getBindable()
    {
        final ScreenFragment.ScreenFragmentHolder top = this.getTopScreen();
        final ScreenFragment fragment = (top != null) ? top.getFragment() : null;
        return (fragment != null) ? fragment.getDataBinder().getState().getBindable() : null;
    }

    @Override
    public ActionDispatcher getActionListener(@Nullable final BindableComponent actionSource)
    {
        return this.wrapActionHandler(AppActionDispatcher.getInstance());
    }

    /** Puts this activity in front of the dispatcher: it goes back on its own back stack. */
    @NonNull
    public ActionDispatcher wrapActionHandler(@NonNull final ActionDispatcher dispatcher)
    {
        return new ActionHandler(dispatcher)
        {
            private final ActionCallback<NavigationBackAction> back = new ActionCallback<NavigationBackAction>()
            {
                @Override
                public void onEvent(final ActionCallback.ActionEvent<? extends NavigationBackAction> event)
                {
                    BaseScreenActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BaseScreenActivity.this.navigateBack();
                            ActionCallback.Results.complete(event, true);
                        }
                    });
                }
            };

            @SuppressWarnings("unchecked")
            @Nullable
            @Override
            protected <T extends Action> ActionCallback<? super T> getCallback(final T action)
            {
                return (action instanceof NavigationBackAction) ? (ActionCallback<? super T>) (ActionCallback<?>) this.back : null;
            }
        };
    }

    /** Hears which screens an activity shows, to show the selection in a navigation bar. */
    public interface ScreenSelectionListener
    {
        void updateSelection(BaseScreenActivity activity, List<ScreenItem> items);
    }
}
