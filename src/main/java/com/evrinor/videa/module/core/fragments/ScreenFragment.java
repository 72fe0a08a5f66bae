/*
 * Hosts one configuration-driven screen inside a fragment. Arguments packed by
 * ScreenFragmentBuilder name the screen and its data, and onCreate unpacks them. onViewCreated
 * calls render, which may first resolve a bindable through BindableGenerator, then builds the
 * ScreenComponent via ConfigManager, attaches its view, schedules its background and sets up the
 * options menu. Every asynchronous step carries the renderGeneration value it started with and
 * drops its result if clearScreen or a newer render has bumped the counter since.
 * ScreenFragmentHolder is a parcelable record of the same arguments that creates, shows, hides and
 * removes the fragment within caller-supplied fragment transactions.
 */
package com.evrinor.videa.module.core.fragments;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.bumptech.glide.request.transition.Transition;
import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.DelayedTask;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.ui.views.colorable.ColorableProgressBar;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.groups.BackgroundLoader;
import com.evrinor.videa.module.core.components.groups.screens.ScreenComponent;
import com.evrinor.videa.module.core.components.listeners.ComponentEvent;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.ActionProvider;
import com.evrinor.videa.module.core.components.listeners.bindings.ListenerBinding;
import com.evrinor.videa.module.core.components.viewgroups.PaddingAwareView;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.config.navigation.menus.NavigationMenu;
import com.evrinor.videa.module.core.config.navigation.menus.NavigationMenuItem;
import com.evrinor.videa.module.core.dialogs.ErrorDialog;
import com.evrinor.videa.module.core.dialogs.ErrorDialogFactory;
import com.evrinor.videa.module.core.activities.screens.holders.ScreenHolder;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableWrapper;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableGenerator;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.helpers.ImageHelper;
import com.evrinor.videa.module.core.helpers.ScreenHistoryHelper;
import com.evrinor.videa.module.core.helpers.MemoryMonitor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The fragment listens for bindable changes, which trigger re-renders, and for the rendered
 * screen's menu changes, which set focus tracking. It also serves as a navigation state provider
 * by delegating to whichever screen is currently rendered.
 */
public final class ScreenFragment extends Fragment implements BindableJsonUtils.ChangeListener, BindableComponent.MenuListener, NavigationState.Provider {
    //***************************************
    // Constants
    //***************************************
    private static final String TAG = Logger.getTag(ScreenFragment.class);

    /**
     * These argument keys are shared by ScreenFragmentBuilder.build, which writes them, and
     * onCreate, which reads them back. If one side is renamed without the other, the value arrives
     * as null or false.
     */
    private static final String BUNDLE_SCREEN_ID = "ScreenFragment.mScreenId";
    private static final String BUNDLE_SCREEN_BINDABLE = "ScreenFragment.BUNDLE_BINDABLE";
    private static final String BUNDLE_SCREEN_OPTIONS = "ScreenFragment.BUNDLE_OPTIONS";
    private static final String BUNDLE_ALLOW_ACTIVITY_BACKGROUND_OVERRIDE = "ScreenFragment.BUNDLE_ALLOW_ACTIVITY_BACKGROUND_OVERRIDE";
    private static final String BUNDLE_TARGET_BINDABLE_RESOLVER = "ScreenFragment.BUNDLE_TARGET_BINDABLE_RESOLVER";

    //***************************************
    // Members
    //***************************************
    private String screenId;
    /**
     * Holds the screen currently attached to the view. It is null before the first successful
     * render, after clearScreen, and when creation failed; most helpers return early or fall back
     * in that case.
     */
    private ScreenComponent renderedScreen;
    private Bindable screenBindable;
    private Bindable screenOptions;
    /**
     * Holds the view to refocus when the screen becomes visible. onMenuChanged sets it and
     * clearScreen drops it.
     */
    private View focusView;
    /**
     * When true and the activity implements BackgroundOverrideListener, the loaded screen
     * background goes to the activity instead of the fragment's root view.
     */
    private boolean allowActivityBackgroundOverride;
    /**
     * Present only when a BindableResolver was passed in the arguments. In that case each render
     * resolves the bindable asynchronously instead of using screenBindable directly.
     */
    private BindableGenerator bindableGenerator;
    /**
     * Watches the resolver's required keys and calls onBindablesChanged. It is started in
     * onViewCreated and stopped in onDestroyView.
     */
    private BindableJsonUtils bindableObserver;
    private Request<?> request;
    /**
     * Extra padding in left, top, right, bottom order. It is kept across renders so applyPadding
     * can reapply it to each newly rendered screen.
     */
    private final int[] additionalPadding = new int[4];
    /**
     * Delayed background load for the current screen. It is reset on each component event, resumed
     * when the screen becomes visible, and dropped in clearScreen.
     */
    private DelayedTask backgroundRenderTask;

    /**
     * Prevents stacking error dialogs. It is set when a dialog is shown and cleared when the
     * dialog is dismissed, when it fails to show, and in onCreate and onDestroy.
     */
    private final AtomicBoolean errorDialogShowing = new AtomicBoolean(false);
    private ErrorDialog errorDialog;

    /**
     * Registered in onViewCreated and removed in onDestroyView, so that start and stop of the
     * fragment lifecycle re-evaluate the screen's visibility.
     */
    private final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            // When ON_START is dispatched the lifecycle already reports STARTED, so a screen that
            // is not hidden becomes shown.
            updateVisibility();
        }

        @SuppressWarnings("unused")
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            // The lifecycle has dropped below STARTED by the time ON_STOP is dispatched, so the
            // screen is marked not shown.
            updateVisibility();
        }
    };

    /**
     * Render token: every render and every clearScreen increments it, and each asynchronous
     * callback compares the value it captured against the current one. For example, if it is 3,
     * render calls clearScreen (making it 4) and then takes 5 as its renderId. A late result still
     * carrying 3 or 4 is logged and discarded.
     */
    private int renderGeneration = 0;
    /**
     * Listener installed on the rendered screen to reset the background task. It is kept so
     * clearScreen can remove exactly this instance.
     */
    private BindableComponent.ComponentListener renderedScreenListener;
    /**
     * Navigation menu built from the screen's navigation state. clearScreen releases and clears
     * it.
     */
    private NavigationMenu optionsMenu;
    /**
     * Maps the menu item ids generated in onCreateOptionsMenu back to their NavigationMenuItem, so
     * onOptionsItemSelected can find the item's actions.
     */
    private final Map<Integer, NavigationMenuItem> menuItems = new ArrayMap<>();

    /**
     * Implemented by an activity that paints a screen's background itself. It is consulted only
     * when allowActivityBackgroundOverride is set.
     */
    public interface BackgroundOverrideListener {
        void applyBackground(final ScreenComponent screenComponent, final Drawable background);
    }

    //***************************************
    // Fragment Methods
    //***************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment changes whether the rendered screen counts as shown, so
        // the state is recomputed from the hidden flag and the lifecycle.
        updateVisibility();

        // trim memory usage whenever the visibility of this fragment changes

        MemoryMonitor.getInstance().trim();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        // Arguments are mandatory, so creation fails at once with a RuntimeException rather than
        // rendering nothing.
        if(arguments == null)
        {
            throw new RuntimeException("This screen must have a valid set of arguments!");
        }

        this.screenId = arguments.getString(BUNDLE_SCREEN_ID);
        // The bindable, the options and the resolver may each be absent, because the builder
        // writes them only when non-null; getParcelable then yields null.
        this.screenBindable = arguments.getParcelable(BUNDLE_SCREEN_BINDABLE);
        this.screenOptions = arguments.getParcelable(BUNDLE_SCREEN_OPTIONS);
        this.allowActivityBackgroundOverride = arguments.getBoolean(BUNDLE_ALLOW_ACTIVITY_BACKGROUND_OVERRIDE, false);

        final BindableResolver bindableResolver = arguments.getParcelable(BUNDLE_TARGET_BINDABLE_RESOLVER);

        // Without a resolver, render uses screenBindable as it is. With one, each render resolves
        // a fresh bindable through the generator.
        this.bindableGenerator = bindableResolver != null ? new BindableGenerator(bindableResolver) : null;

        final String[] requiredBindables = bindableResolver != null ? bindableResolver.getRequiredKeys() : null;

        // The change observer is created only when the resolver names at least one required key. A
        // null or empty key list leaves bindableObserver null, and no automatic re-renders happen.
        if(requiredBindables != null && requiredBindables.length != 0)
        {
            this.bindableObserver = new BindableJsonUtils(requiredBindables, this, null, new BindableWrapper(this.screenBindable), false, 500L);
        }

        // A missing or empty screen id aborts creation with a RuntimeException.
        if(TextUtils.isEmpty(this.screenId))
        {
            throw new RuntimeException("A screen id must be defined for this fragment!");
        }

        // Each creation starts with no dialog recorded as showing.
        this.errorDialogShowing.set(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout supplies root_frame_view and the progress bar, which stays visible until a
        // screen is attached. clearScreen relies on the progress bar being child 0 of the root.
        final View content = inflater.inflate(R.layout.fragment_simple, container, false);
        ((ColorableProgressBar) content.findViewById(R.id.loading_screen_progress_bar)).setColor(ConfigManager.getInstance().getLoadingColor(content.getContext()));
        return content;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer starts before the first render, so bindable changes arriving from now on
        // trigger render again.
        if(this.bindableObserver != null)
        {
            this.bindableObserver.start();
        }
        getLifecycle().addObserver(this.lifecycleObserver);

        // The first render happens as soon as the view exists. Later renders come from
        // onBindablesChanged or from outside callers.
        render();
    }

    /**
     * Starts a fresh render: it tears down any current screen, takes a new renderId, and then
     * either renders directly or waits for the generator's bindable. If there is no view, or the
     * fragment is detached or being removed, it only logs an error. It can be called repeatedly,
     * and only the latest call's results are applied.
     */
    public void render()
    {
        final View view = getView();

        if(view != null && !isDetached() && !isRemoving())
        {
            // clearScreen also increments renderGeneration, so the renderId taken next is two past
            // the value any pending callback holds.
            clearScreen();

            // Captured as a final local so the anonymous callbacks below can later compare it
            // against renderGeneration.
            final int renderId = this.renderGeneration = this.renderGeneration + 1;

            if(this.bindableGenerator == null)
            {
                renderWithBindable(this.screenBindable, renderId);
            }
            else
            {
                // Both the result path and the failure path carry renderId. A resolution that
                // finishes after a newer render or a clearScreen is therefore ignored in
                // renderWithBindable or in showErrorDialog.
                HandlerHelper.execute(this.bindableGenerator.generate(view.getContext(), null, this.screenBindable, new ValueCallback<Bindable>()
                {
                    @Override
                    public void onReceiveValue(final Bindable value)
                    {
                        handleBindable(value);
                    }

                    public void handleBindable(final Bindable bindable)
                    {
                        renderWithBindable(bindable, renderId);
                    }
                }, new ValueCallback<Throwable>()
                {
                    @Override
                    public void onReceiveValue(final Throwable e)
                    {
                        handleError(e);
                    }

                    public void handleError(final Throwable throwable)
                    {
                        showErrorDialog(throwable, renderId);
                    }
                }));
            }
        }
        else
        {
            Logger.error(TAG, "Screen render request was ignored; this fragments view has not been created.");
        }
    }

    /**
     * Builds the screen for the given bindable and attaches it. The screen is created inside
     * HandlerHelper.execute, and all view work is posted back through HandlerHelper.post. Fragment
     * state and renderId are checked on entry and again after creation, because either may change
     * while the screen is being built.
     */
    private void renderWithBindable(final Bindable bindable, final int renderId)
    {
        final View v = getView();

        if(v != null && !isDetached() && !isRemoving())
        {
            // A newer render or a clearScreen has run since this bindable was requested.
            if(renderId != this.renderGeneration)
            {
                Logger.warn(TAG, "Race between screen render request and bindable result; ignoring request");
            }
            else
            {
                // Looked up once here and captured by the posted runnable, which hides it after
                // the screen is built.
                final ColorableProgressBar bar = v.findViewById(R.id.loading_screen_progress_bar);
                bar.setColor(ConfigManager.getInstance().getLoadingColor(v.getContext()));

                HandlerHelper.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // createScreen may return null; the posted runnable turns that into an
                        // error dialog for this renderId.
                        final ScreenComponent screen = ConfigManager.getInstance().createScreen(screenId, screenOptions, bindable);

                        // hand the generated screen back to attach it to the view

                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final View view = getView();

                                // The view may have been destroyed while the screen was being
                                // built, so the attachment checks are repeated.
                                if(view != null && !isDetached() && !isRemoving())
                                {
                                    if(renderId != renderGeneration)
                                    {
                                        Logger.warn(TAG, "Race between screen render request and drawing screen; ignoring request");
                                    }
                                    else
                                    {
                                        // The progress bar is hidden even when the screen is null,
                                        // so a failed creation shows the error dialog over an
                                        // empty root.
                                        bar.setVisibility(View.GONE);

                                        final Activity activity = getActivity();

                                        if(screen != null)
                                        {
                                            // Only activities implementing ActionProvider supply
                                            // action handlers. Otherwise, setActionHandlerSet is
                                            // not called.
                                            if(activity instanceof ActionProvider)
                                            {
                                                screen.setActionHandlerSet(((ActionProvider) activity).getActionListener(screen.getActionSource()));
                                            }

                                            final ViewGroup root = view.findViewById(R.id.root_frame_view);

                                            screen.setActive(false);

                                            // The background load waits 500 ms on the main
                                            // executor. It rechecks renderId both before starting
                                            // the load and when the drawable arrives, since either
                                            // moment can outlive this render.
                                            backgroundRenderTask = new DelayedTask(HandlerHelper.getMainExecutor(), new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if(renderId != renderGeneration)
                                                    {
                                                        Logger.warn(TAG, "Race between screen background render request and result; ignoring request");
                                                    }
                                                    else
                                                    {
                                                        screen.loadBackground(root.getContext(), new BackgroundLoader.Result.Callback()
                                                        {
                                                            @Override
                                                            public void onLoaded(final Drawable background)
                                                            {
                                                                if(renderId != renderGeneration)
                                                                {
                                                                    Logger.warn(TAG, "Race between screen background render result and draw; ignoring request");
                                                                }
                                                                else
                                                                {
                                                                    // The activity override applies only when the
                                                                    // arguments allow it and the activity implements the
                                                                    // listener. Otherwise the fragment's root frame gets
                                                                    // the background, which clearScreen later resets to
                                                                    // null.
                                                                    if(allowActivityBackgroundOverride && activity instanceof BackgroundOverrideListener)
                                                                    {
                                                                        ((BackgroundOverrideListener) activity).applyBackground(screen, background);
                                                                    }
                                                                    else
                                                                    {
                                                                        root.setBackground(background);
                                                                    }
                                                                }
                                                            }
                                                        }, bindable);
                                                    }
                                                }
                                            }, 500L, TimeUnit.MILLISECONDS);

                                            // Every component event resets the pending background
                                            // task. The listener reads backgroundRenderTask at the
                                            // time of the event, so once clearScreen has set it to
                                            // null, events do nothing.
                                            screen.setComponentListener(renderedScreenListener = new BindableComponent.ComponentListener()
                                            {
                                                @Override
                                                public void onEvent(final BindableComponent component, final BindableComponent.Event event)
                                                {
                                                    final DelayedTask task = backgroundRenderTask;

                                                    if(task != null)
                                                    {
                                                        task.reset();
                                                    }
                                                }
                                            });

                                            backgroundRenderTask.reset();

                                            final BindableComponent.DimensionSpec screenDimensions = screen.getDimensions();
                                            // Layout parameters come from the screen's own
                                            // dimension spec, resolved against the fragment view's
                                            // context.
                                            final View screenView = screen.createView(view.getContext(), new FrameLayout.LayoutParams(
                                                    screenDimensions.getWidth(view.getContext()),
                                                    screenDimensions.getHeight(view.getContext())));

                                            // Adds the screen as the root's second child, after
                                            // the progress bar; clearScreen removes index 1 on
                                            // that assumption.
                                            root.addView(screenView);

                                            // The initial shown state uses only the hidden flag.
                                            // updateVisibility later also takes the lifecycle
                                            // state into account.
                                            screen.setShown(!isHidden());

                                            // From here on, clearScreen, updateVisibility,
                                            // applyPadding and the menu handlers act on this
                                            // screen.
                                            ScreenFragment.this.renderedScreen = screen;
                                            ScreenHistoryHelper.getInstance().push(screen);
                                            ScreenFragment.this.renderedScreen.addMenuListener(ScreenFragment.this);

                                            final NavigationState navigationState = screen.getNavigationState();

                                            // Without a navigation state there is no options menu.
                                            // With one, onMenuChanged updates the fragment's
                                            // options menu flag and invalidates the activity's
                                            // menu only while the fragment is added and visible.
                                            // Menu actions target this screen together with its
                                            // current bindable.
                                            ScreenFragment.this.optionsMenu = navigationState != null ? navigationState.createMenu(new NavigationMenu.Listener()
                                            {
                                                @Override
                                                public void onMenuChanged(final NavigationMenu menu)
                                                {
                                                    setHasOptionsMenu(menu.hasOptionsMenu());
                                                    final Activity a = getActivity();
                                                    if(a != null && isAdded() && isVisible())
                                                    {
                                                        a.invalidateOptionsMenu();
                                                    }
                                                }

                                                @Override
                                                public Pair<BindableComponent, Bindable> getMenuTarget(final NavigationMenu menu)
                                                {
                                                    return new Pair<BindableComponent, Bindable>(screen, screen.getBindable());
                                                }
                                            }) : null;

                                            // Whether the fragment contributes menu items follows
                                            // the navigation menu; onCreateOptionsMenu then builds
                                            // the items from optionsMenu.
                                            if(ScreenFragment.this.optionsMenu != null)
                                            {
                                                setHasOptionsMenu(ScreenFragment.this.optionsMenu.hasOptionsMenu());
                                            }
                                            else
                                            {
                                                setHasOptionsMenu(false);
                                            }

                                            // Reapplies any padding set earlier, since the new
                                            // screen's content view does not carry it yet.
                                            applyPadding();
                                        }
                                        else
                                        {
                                            // A null screen is reported with the same renderId, so
                                            // showErrorDialog still applies its race check.
                                            showErrorDialog(new NullPointerException("Failed to create screen with id: " + ScreenFragment.this.screenId), renderId);
                                        }

                                        // The activity is told about the shown screen whether or
                                        // not creation succeeded.
                                        if(activity instanceof NavigationState.ScreenListener)
                                        {
                                            ((NavigationState.ScreenListener) activity).onScreenShown(ScreenFragment.this);
                                        }

                                        // Trims memory after each render attempt that reaches this
                                        // point, as onHiddenChanged does on visibility changes.
                                        MemoryMonitor.getInstance().trim();
                                    }
                                }
                                else
                                {
                                    Logger.warn(TAG, "Fragment view was destroyed before the screen could be generated; nothing will be displayed.");
                                }
                            }
                        });
                    }
                });
            }
        }
        else
        {
            Logger.error(TAG, "Request to generate screen after this fragment has been destroyed.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Ids are regenerated on every menu build, so entries from the previous build are cleared
        // first.
        this.menuItems.clear();

        final NavigationMenu navigationMenu = this.optionsMenu;

        if(navigationMenu != null)
        {
            final List<NavigationMenuItem> items = navigationMenu.getMenuItems();

            // For each NavigationMenuItem, the loop takes a fresh view id, records it in menuItems
            // and adds a plain titled item.
            if(items.isEmpty() == false)
            {
                Logger.debug(TAG, "Adding " + items.size() + " menu items...");

                for(final NavigationMenuItem item : items)
                {
                    final int id = View.generateViewId();

                    this.menuItems.put(id, item);

                    final MenuItem menuItem = menu.add(0, id, 0, item.getTitle());

                    final String icon = item.getIconUrl();

                    // An item with an icon URL gets its icon asynchronously. Only once the bitmap
                    // arrives is the item set to show as an action when there is room; until then
                    // it keeps the default placement. A failed load is only logged.
                    if(TextUtils.isEmpty(icon) == false)
                    {
                        ImageHelper.loadBitmap(requireContext(), icon, new ImageHelper.ImageLoadListener()
                        {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, final Transition<? super Bitmap> target)
                            {
                                menuItem.setIcon(new BitmapDrawable(bitmap));
                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            }
                        }, new Response.ErrorListener()
                                {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError)
                                    {
                                        Logger.debug(TAG, "Failed to load icon for menu item: " + item, volleyError);
                                    }
                                }, true);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Looks up the item by the id assigned in onCreateOptionsMenu. Ids not in the map belong
        // to other menus and go to the superclass.
        final NavigationMenuItem menuItem = this.menuItems.get(item.getItemId());

        if(menuItem != null)
        {
            final List<ListenerBinding> bindings = menuItem.getActions();

            for(final ListenerBinding binding : bindings)
            {
                // Only SELECT bindings run, each dispatched through HandlerHelper.execute with the
                // rendered screen passed as both source arguments. The method returns true for any
                // known item, even when no binding matches.
                if(binding.getEvent() == ComponentEvent.SELECT)
                {
                    HandlerHelper.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            binding.getDispatcher().dispatch(AppActionDispatcher.getInstance(), requireContext(), renderedScreen, renderedScreen, null);
                        }
                    });
                }
            }

            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows at most one error dialog at a time, and only for the current render. A stale renderId
     * is only logged, and a second call while a dialog is up is logged and dropped. The flag is
     * cleared by the dismiss listener, or at once when DialogHelper reports the dialog could not
     * be shown; in that case the listener is detached too.
     */
    private void showErrorDialog(final Throwable error, final int renderId)
    {
        if(renderId != this.renderGeneration)
        {
            Logger.warn(TAG, "Race between screen render request and error result; ignoring request", error);
        }
        else
        {
            if(this.errorDialogShowing.getAndSet(true))
            {
                Logger.error(TAG, "Attempt to show screen error dialog more than once!", error);
            }
            else
            {
                final FragmentActivity activity = getActivity();

                if(activity != null)
                {
                    this.errorDialog = ErrorDialogFactory.create(activity, error).setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(final DialogInterface dialog)
                        {
                            errorDialogShowing.set(false);
                        }
                    });

                    if(DialogHelper.showDialog(activity, "screen_error_dialog", this.errorDialog) == false)
                    {
                        Logger.error(TAG, "Failed to show error dialog!");

                        this.errorDialogShowing.set(false);
                        this.errorDialog.setOnDismissListener(null);
                    }
                }
                else
                {
                    Logger.error(TAG, "Failed to show error dialog; we are not attached to an activity!");
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the observer and stopping the bindable observer mirror the registration in
        // onViewCreated, which runs again if the view is re-created.
        getLifecycle().removeObserver(this.lifecycleObserver);

        if(this.bindableObserver != null)
        {
            this.bindableObserver.stop();
        }

        clearScreen();
    }

    /**
     * Undoes a render. It detaches the screen, removes its listeners, view and background,
     * releases the options menu, cancels any pending request and generator work, and bumps
     * renderGeneration so every callback still in flight is ignored. The fragment must be attached
     * while a screen is rendered, because requireContext throws otherwise. With nothing rendered,
     * the call still cancels generator work and bumps the generation.
     */
    public void clearScreen()
    {
        if(this.renderedScreen != null)
        {
            final Context c = requireContext();

            this.renderedScreen.onDetach(c);

            this.renderedScreen.setActionHandlerSet(null);
            this.renderedScreen.removeMenuListener(this);

            if(this.renderedScreenListener != null)
            {
                this.renderedScreen.removeComponentListener(this.renderedScreenListener);
                this.renderedScreenListener = null;
            }

            this.renderedScreen = null;
            this.focusView = null;
            // With the task reference dropped, the component listener and updateVisibility find no
            // task to reset or resume.
            this.backgroundRenderTask = null;

            final View view = getView();

            if(view != null)
            {
                final ViewGroup root = view.findViewById(R.id.root_frame_view);

                // With VERIFY_CHILD_COUNT enabled, any layout other than the progress bar plus one
                // screen fails with an IllegalStateException instead of removing the wrong child.
                if(AppConstants.VERIFY_CHILD_COUNT && root.getChildCount() != 2)
                {
                    throw new IllegalStateException("This view should only have 2 children: the previously rendered screen and a progress bar");
                }

                // remove the child at index 1 (0 is the progress bar)

                root.removeViewAt(1);
                root.setBackground(null);
            }
        }

        if(this.optionsMenu != null)
        {
            this.optionsMenu.release();
            this.optionsMenu = null;
            // Without a rendered screen the fragment contributes no menu items.
            setHasOptionsMenu(false);
        }

        if(this.request != null)
        {
            this.request.cancel();
            this.request = null;
        }

        if(this.bindableGenerator != null)
        {
            this.bindableGenerator.cancel();
        }

        // Invalidates every renderId issued so far.
        this.renderGeneration++;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is cleared before dismissing, so no reference remains even if the dismiss
        // throws. dismissAllowingStateLoss avoids failing when state has already been saved, and
        // any failure is only logged.
        if(this.errorDialog != null)
        {
            try
            {
                ErrorDialog d = this.errorDialog;

                this.errorDialog = null;

                d.dismissAllowingStateLoss();
            }
            catch(Exception e)
            {
                Logger.error(TAG, "Failed to dismiss screen error dialog", e);
            }
            finally
            {
                this.errorDialog = null;
            }
        }

        // Resets the dialog guard and drops the observer, which onDestroyView has already stopped.
        this.errorDialogShowing.set(false);
        this.bindableObserver = null;
    }

    //***************************************
    // Helper Methods
    //***************************************
    protected void updateVisibility()
    {
        // Marks the screen shown only when the fragment is not hidden and its lifecycle is at
        // least STARTED. On becoming visible, it restores focus, pushes the screen to the history
        // again and resumes the background task. Without a rendered screen it does nothing.
        if(this.renderedScreen != null)
        {
            final boolean visible = !isHidden() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            this.renderedScreen.setShown(visible);

            // Focus goes back to the view recorded by onMenuChanged each time the screen
            // becomes visible.
            if(visible && this.focusView != null)
            {
                this.focusView.requestFocus();
            }

            if(visible)
            {
                // The screen is pushed on every transition to visible, not only on the first
                // render.
                ScreenHistoryHelper.getInstance().push(this.renderedScreen);
                final DelayedTask task = this.backgroundRenderTask;

                if(task != null)
                {
                    task.resume();
                }
            }
        }
    }

    /**
     * Set padding to be set on top of the components layout padding that will be applied to the contained
     * screen's content view.
     */
    public void setAdditionalPadding(final int left, final int top, final int right, final int bottom)
    {
        // The values are stored even when no screen is rendered yet. applyPadding then finds no
        // view to pad, and the values wait for the next render.
        this.additionalPadding[0] = left;
        this.additionalPadding[1] = top;
        this.additionalPadding[2] = right;
        this.additionalPadding[3] = bottom;

        applyPadding();
    }

    private void applyPadding()
    {
        final ScreenComponent screen = this.renderedScreen;
        final View v = screen != null ? screen.getContentView() : null;

        if(v != null)
        {
            // A PaddingAwareView receives the whole four-slot array. Any other content view has
            // its padding replaced outright by these four values.
            if(v instanceof PaddingAwareView)
            {
                ((PaddingAwareView) v).setAdditionalPadding(this.additionalPadding);
            }
            else
            {
                v.setPadding(this.additionalPadding[0], this.additionalPadding[1], this.additionalPadding[2], this.additionalPadding[3]);
            }
        }
    }

    //***************************************
    // NavigationState.Provider Methods
    //***************************************
    @Override
    public NavigationState getNavigationState()
    {
        // Null until a screen is rendered, and null again after clearScreen.
        return this.renderedScreen != null ? this.renderedScreen.getNavigationState() : null;
    }

    //***************************************
    // Public Methods
    //***************************************
    public DataBinder getDataBinder()
    {
        // Falls back to the default binder when no screen is rendered, so callers still get a
        // binder before the first render.
        return this.renderedScreen != null ? this.renderedScreen.getBinder() : DataBinder.getDefault();
    }

    //***************************************
    // ChangeListener Methods
    //***************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindablesChanged(final String[] watchedKeys, final String[] addedKeys, final String[] removedKeys)
    {
        // Any change to the watched keys re-renders the whole screen; the key arrays are not
        // inspected.
        render();
    }

    //***************************************
    // MenuListener Methods
    //***************************************
    /**
     * {@inheritDoc}
     */
    @Override
    public void onMenuAdded(final BindableComponent previousComponent, final BindableComponent newComponent, final boolean requestFocus)
    {
        // nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMenuRemoved(final BindableComponent replacedComponent, final BindableComponent originalComponent, final boolean requestFocus)
    {
        // nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMenuSelected(final BindableComponent component, final boolean willBecomeVisible)
    {
        // nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMenuChanged(final BindableComponent previousComponent, final BindableComponent newComponent, final boolean requestFocus)
    {
        // Records the new component's content view for focus only when focus is requested and the
        // fragment is neither hidden nor leaving; updateVisibility uses it later.
        if(requestFocus && !isRemoving() && !isDetached() && !isHidden())
        {
            this.focusView = newComponent.getContentView();
        }
    }

    //***************************************
    // Builders
    //***************************************
    public static final class ScreenFragmentBuilder
    {
        /**
         * Collects the fragment's arguments. screenId and screenBindable are fixed at
         * construction, and the rest are optional.
         */
        private final String screenId;
        private final Bindable screenBindable;
        private BindableResolver bindableResolver = null;
        private Bindable screenOptions = null;
        private boolean allowActivityBackgroundOverride = false;

        public ScreenFragmentBuilder(final String screenId, final Bindable screenBindable)
        {
            this.screenId = screenId;
            this.screenBindable = screenBindable;
        }

        public ScreenFragmentBuilder setBindableResolver(final BindableResolver bindableResolver)
        {
            this.bindableResolver = bindableResolver;
            return this;
        }

        public ScreenFragmentBuilder setScreenOptions(final Bindable screenOptions)
        {
            this.screenOptions = screenOptions;
            return this;
        }

        public ScreenFragmentBuilder setAllowActivityBackgroundOverride(final boolean allow)
        {
            this.allowActivityBackgroundOverride = allow;
            return this;
        }

        /**
         * Always writes the id and the background flag, and writes the parcelables only when they
         * are non-null. A null or empty screenId is accepted here but rejected in onCreate.
         */
        public ScreenFragment build()
        {
            final Bundle bundle = new Bundle();

            bundle.putString(BUNDLE_SCREEN_ID, this.screenId);

            if(this.screenBindable != null)
            {
                bundle.putParcelable(BUNDLE_SCREEN_BINDABLE, this.screenBindable);
            }

            bundle.putBoolean(BUNDLE_ALLOW_ACTIVITY_BACKGROUND_OVERRIDE, this.allowActivityBackgroundOverride);

            if(this.bindableResolver != null)
            {
                bundle.putParcelable(BUNDLE_TARGET_BINDABLE_RESOLVER, this.bindableResolver);
            }

            if(this.screenOptions != null)
            {
                bundle.putParcelable(BUNDLE_SCREEN_OPTIONS, this.screenOptions);
            }

            final ScreenFragment fragment = new ScreenFragment();

            fragment.setArguments(bundle);

            return fragment;
        }
    }

    /**
     * Parcelable description of a screen plus the fragment created for it. The fragment reference
     * lives only in memory; it is neither parceled nor compared.
     */
    public static final class ScreenFragmentHolder implements Parcelable, ScreenHolder
    {
        private final String screenId;
        private final BindableResolver bindableResolver;
        private final Bindable screenBindable;
        private final Bindable screenOptions;

        /**
         * Stored, parceled and exposed through isAutoRemoveOnNavigate, but not part of equality.
         */
        private final boolean autoRemoveOnNavigate;

        /**
         * Set by addOrReplaceFragment or attachFragment, and cleared by removeFragment.
         */
        private ScreenFragment fragment;

        public ScreenFragmentHolder(final String screenId, final Bindable screenBindable, final Bindable screenOptions)
        {
            // Short form with no resolver and auto-remove turned off.
            this(screenId, null, screenBindable, screenOptions, false);
        }

        public ScreenFragmentHolder(final String screenId, final BindableResolver bindableResolver, final Bindable screenBindable, final Bindable screenOptions, final boolean autoRemoveOnNavigate)
        {
            this.screenId = screenId;
            this.bindableResolver = bindableResolver;
            this.screenBindable = screenBindable;
            this.screenOptions = screenOptions;
            this.autoRemoveOnNavigate = autoRemoveOnNavigate;
        }

        public ScreenFragment getFragment()
        {
            return this.fragment;
        }

        public boolean isAutoRemoveOnNavigate()
        {
            return this.autoRemoveOnNavigate;
        }

        @Override
        public String getScreenId()
        {
            return this.screenId;
        }

        @Override
        public String getTitle()
        {
            // The title is looked up by screen id at each call rather than stored.
            return ConfigManager.getInstance().getScreenTitle(this.screenId);
        }

        public ScreenFragment removeFragment(FragmentTransaction transaction)
        {
            // clearScreen runs before the removal is queued, so the screen is detached at once
            // even though the transaction commits later. The holder then forgets the fragment and
            // returns it to the caller.
            if(this.fragment != null)
            {
                this.fragment.clearScreen();
                transaction.remove(this.fragment);
                ScreenFragment result = this.fragment;
                this.fragment = null;
                return result;
            }
            else
            {
                return null;
            }
        }

        public boolean attachFragment(final ScreenFragment fragment)
        {
            // Adopts a fragment only if none is held; false means the current one was kept.
            if(this.fragment == null)
            {
                this.fragment = fragment;
                return true;
            }
            else
            {
                return false;
            }
        }

        public ScreenFragment addFragment(FragmentTransaction transaction, final int containerViewId)
        {
            return addOrReplaceFragment(transaction, containerViewId, false);
        }

        public ScreenFragment addOrReplaceFragment(final FragmentTransaction transaction, final int containerViewId, final boolean replaceExisting)
        {
            // An existing fragment is returned unchanged and the transaction is left untouched.
            if(this.fragment != null)
            {
                // we already have a fragment

                return this.fragment;
            }

            // Permission for the background override comes from the global config settings when
            // the fragment is created, not from the holder.
            this.fragment = new ScreenFragmentBuilder(this.screenId, this.screenBindable).setBindableResolver(this.bindableResolver).setScreenOptions(this.screenOptions).setAllowActivityBackgroundOverride(ConfigManager.getConfig().getSettings().isActivityBackgroundOverrideAllowed()).build();

            if(replaceExisting)
            {
                // The screen id doubles as the fragment tag.
                transaction.replace(containerViewId, this.fragment, this.screenId);
            }
            else
            {
                transaction.add(containerViewId, this.fragment, this.screenId);
            }

            return this.fragment;
        }

        public ScreenFragment hideFragment(FragmentTransaction transaction)
        {
            if(this.fragment != null)
            {
                transaction.hide(this.fragment);
                return this.fragment;
            }
            else
            {
                return null;
            }
        }

        public ScreenFragment showFragment(final FragmentTransaction transaction, final int containerViewId)
        {
            // Creation is always allowed here, so the result is either the existing fragment, now
            // shown, or a newly added one.
            final ScreenFragment fragment = showFragmentOrCreate(transaction, containerViewId, true);

            if(fragment == null)
            {
                throw new IllegalStateException("Expected ScreenFragment to be created");
            }
            else
            {
                return fragment;
            }
        }

        /**
         * Show the underlying fragment, optionally creating it if it is not yet set.
         *
         * @param transaction The current fragment transaction that will act on this fragment.
         * @param containerViewId The container view in which the screen fragment will be added to or replace.
         * @param createIfNotSet Whether to create the fragment if it has not been set yet.
         * @return The shown fragment or null if it was not explicitly shown or created..
         */
        public ScreenFragment showFragmentOrCreate(final FragmentTransaction transaction, final int containerViewId, final boolean createIfNotSet)
        {
            // A newly created fragment is added rather than shown, and an existing one is shown.
            // With creation disabled and nothing held, null is returned and the transaction is not
            // touched.
            if(createIfNotSet && this.fragment == null)
            {
                return addFragment(transaction, containerViewId);
            }
            else if(this.fragment != null)
            {
                transaction.show(this.fragment);
            }

            return this.fragment;
        }

        protected boolean matches(final ScreenFragmentHolder holder)
        {
            // A null holder never matches.
            return holder != null && this.matchesArguments(holder.screenId, holder.bindableResolver, holder.screenBindable, holder.screenOptions);
        }

        public boolean matchesArguments(final String otherScreenId, final BindableResolver otherBindableResolver, final Bindable otherScreenBindable, final Bindable otherScreenOptions)
        {
            // Compares only the four arguments that define the screen, so two holders for the same
            // screen match even if only one of them has a fragment.
            return TextUtils.equals(this.screenId, otherScreenId) &&
                   DisplayUtils.areEqual(this.bindableResolver, otherBindableResolver) &&
                   DisplayUtils.areEqual(this.screenBindable, otherScreenBindable) &&
                   DisplayUtils.areEqual(this.screenOptions, otherScreenOptions);
        }

        @Override
        public boolean equals(final Object other)
        {
            // Equality follows matches, so autoRemoveOnNavigate and the held fragment play no
            // part.
            return other instanceof ScreenFragmentHolder && this.matches((ScreenFragmentHolder) other);
        }

        @Override
        public String toString()
        {
            return "ScreenFragmentHolder" + '@' + Integer.toHexString(hashCode()) + "[" +
                   "mScreenId=" + this.screenId + ", " +
                   "mBindableResolver=" + this.bindableResolver + ", " +
                   "mScreenBindable=" + this.screenBindable + ", " +
                   "mScreenOptions=" + this.screenOptions + ", " +
                   "mAutoRemoveOnNavigate=" + this.autoRemoveOnNavigate + ", " +
                   "mGeneratedScreenFragment=" + this.fragment;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. The fragment is not
         * restored and starts as null.
         */
        private ScreenFragmentHolder(final Parcel parcel)
        {
            this.screenId = parcel.readString();
            this.bindableResolver = parcel.readParcelable(BindableResolver.class.getClassLoader());
            this.screenBindable = parcel.readParcelable(Bindable.class.getClassLoader());
            this.screenOptions = parcel.readParcelable(Bindable.class.getClassLoader());
            this.autoRemoveOnNavigate = parcel.readByte() != 0;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags)
        {
            // The held fragment is not written to the parcel, so a holder rebuilt from it has no
            // fragment. This case is logged as a warning.
            if(this.fragment != null)
            {
                Logger.warn(Logger.getTag(this, '@' + Integer.toHexString(hashCode())), "Parceling this class will result in lost state due to an active ScreenFragment: " + this);
            }

            out.writeString(this.screenId);
            out.writeParcelable(this.bindableResolver, flags);
            out.writeParcelable(this.screenBindable, flags);
            out.writeParcelable(this.screenOptions, flags);
            // The boolean is encoded as one byte, 1 for true and 0 for false, matching the
            // readByte check in the parcel constructor.
            out.writeByte(this.autoRemoveOnNavigate ? (byte) 1 : (byte) 0);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Required by Parcelable so that holders can be rebuilt through the private parcel
         * constructor.
         */
        public static final Creator<ScreenFragmentHolder> CREATOR = new Creator<ScreenFragmentHolder>()
        {
            public ScreenFragmentHolder createFromParcel(final Parcel source)
            {
                return new ScreenFragmentHolder(source);
            }

            public ScreenFragmentHolder[] newArray(final int size)
            {
                return new ScreenFragmentHolder[size];
            }
        };
    }
}
