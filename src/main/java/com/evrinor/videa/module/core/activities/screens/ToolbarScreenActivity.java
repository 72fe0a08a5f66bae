/*
 * Hosts screens under an app-compat Toolbar whose background, visibility, title or logo, text
 * style and status-bar handling follow each screen's NavigationState. onCreate measures the
 * toolbar height, onPostCreate sizes the fake status bar view on Nougat and later and wires the
 * toolbar views, and applyNavigationStyle then restyles them. It also switches between a floating
 * toolbar that overlays the content and a docked one that the content sits below. The logo comes
 * from binding keys evaluated through a DataBinder, kept current by a binding-manager listener,
 * and loaded asynchronously with a fallback. Fields guarded by lock record the expected URLs so
 * image results for outdated URLs are dropped.
 */
package com.evrinor.videa.module.core.activities.screens;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.transition.Transition;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.BitmapUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.results.ResultHolder;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationProvider;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.listeners.BindingEvent;
import com.evrinor.videa.module.core.databinding.listeners.BindingListener;
import com.evrinor.videa.module.core.fragments.ScreenFragment;
import com.evrinor.videa.module.core.helpers.ImageHelper;

public class ToolbarScreenActivity extends BaseScreenActivity {
    private Toolbar toolbar;

    /**
     * Holds iconView; the container, not the image, is toggled against titleView so that only one
     * of logo or title shows at a time.
     */
    private View iconContainer;
    private ImageView iconView;
    private AppCompatTextView titleView;

    /**
     * Looked up only on Android N and later and stays null below that, which is why
     * applyStatusBarPadding checks it.
     */
    private View statusBarFakeView;

    /**
     * Pixel height used to pad screen content under a floating toolbar. Example: an actionBarSize
     * of 168 px plus a 63 px status bar gives 231 on Lollipop and later; below Lollipop it stays
     * 168.
     */
    private int toolbarHeight = 0;

    /**
     * Guards bindingHandle and the four key and URL fields, which bindTitleAndLogo, the image-load
     * callbacks and onDestroy all read or write.
     */
    private final Object lock = new Object();

    /**
     * Handle of the binding-manager listener currently watching the logo keys, or null. getAndSet
     * swaps it out so each handle is removed only once.
     */
    private final ResultHolder<Long> bindingHandle = new ResultHolder<>(null);
    /**
     * boundLogoKey and boundFallbackKey are the keys the current listener was registered for;
     * logoUrl and fallbackLogoUrl are the last evaluated URLs, which image callbacks compare
     * against to detect outdated results.
     */
    private String boundLogoKey;
    private String boundFallbackKey;
    private String logoUrl;
    private String fallbackLogoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.toolbarHeight = DialogHelper.resolveDimension(this, this.getTheme(), R.attr.actionBarSize);
        // On Lollipop and later the height includes the status bar, matching the top padding that
        // applyStatusBarPadding gives a floating toolbar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.toolbarHeight += DialogHelper.getStatusBarHeight(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.statusBarFakeView = this.findViewById(R.id.nougat_fake_floating_status_bar);

            assert this.statusBarFakeView != null;

            // The fake status bar view is made exactly as tall as the real status bar.
            this.statusBarFakeView.getLayoutParams().height = DialogHelper.getStatusBarHeight(this);
            this.statusBarFakeView.invalidate();
        }

        // The toolbar views must be wired before applyNavigationStyle can style them; until then
        // the null checks across this class only log errors.
        this.setupToolbar(findViewById(R.id.toolbar));
    }
    
    @Override
    protected void applyNavigationStyle(ScreenFragment screenFragment, NavigationState navigationState)
    {
        super.applyNavigationStyle(screenFragment, navigationState);

        // Before setupToolbar has run there is nothing to style, so the whole style application is
        // skipped.
        if(this.toolbar == null)
        {
            Logger.error(this.TAG, "Could not apply navigation style to toolbar; toolbar is null");
            return;
        }

        // GRAB THE VALUES FROM THE NAVIGATION STATE AND PROCESS
        final Drawable toolbarDrawable = navigationState.getToolbarBackground(this);
        final int statusBarColor = navigationState.getStatusBarColor(this);
        final int statusBarAlpha = Color.alpha(statusBarColor);

        // A fully transparent color is only logged; it is still applied below.
        if(statusBarAlpha == 0x00) {
            Logger.debug(this.TAG, "Fully transparent status bar color found; this may result in odd behaviour.");
        }

        this.toolbar.setBackground(toolbarDrawable);
        this.toolbar.setVisibility(navigationState.isToolbarVisible() ? View.VISIBLE : View.GONE);

        String navigationTitle = navigationState.getTitle();
        // The logo is shown when the state asks for it or when there is no title, and the title
        // text is cleared so old text cannot reappear later. Otherwise the title is treated as a
        // binding expression and evaluated with the screen's binder, or with the default binder
        // when there is no fragment.
        if(navigationState.isLogoShown() || TextUtils.isEmpty(navigationTitle))
        {
            this.setTitleText(null);
            this.showIconHideTitle();
        }
        else
        {
            //we have to do a small bit of work to get the right data binder
            final DataBinder dataBinder = screenFragment != null ? screenFragment.getDataBinder() : DataBinder.getDefault();
            this.setTitleText(dataBinder.evaluate(navigationTitle));

            this.showTitleHideIcon();
        }

        this.applyToolbarStyle(navigationState.getToolbarStyle());

        // SET THE STATUS BAR COLORS PROPERLY
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // A floating toolbar is padded down by the status bar height and leaves the status
                // bar color as it is; a docked toolbar gets no padding and sets the color.
                if(navigationState.isToolbarFloating())
                {
                    this.applyStatusBarPadding(true);
                }
                else
                {
                    this.applyStatusBarPadding(false);
                    // An opaque color (alpha 255) is replaced by a blend of two darker copies of
                    // itself, with brightness shifted by -0.1 and -0.2 and a blend ratio of 0.8; a
                    // translucent color is used as given.
                    this.setStatusBarColor(statusBarAlpha == 255 ? ArrayUtils.blend(ArrayUtils.adjustBrightness(statusBarColor, -0.1f), 0.8f, ArrayUtils.adjustBrightness(statusBarColor, -0.2f)) : statusBarColor);
                }
            }

            final View rootView = this.findViewById(R.id.main_toolbar_root_view_container);
            if(rootView == null)
            {
                // Thrown so that the catch below logs it together with any other layout failure.
                throw new NullPointerException("Could not find root view");
            }
            
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();

            // Floating: the root container drops its BELOW rule so the toolbar overlays it, and
            // the screen is padded at the top by toolbarHeight only when the state asks for padded
            // content. Example: floating and padded gives top padding 231 in the case above.
            // Docked: the padding is zero and the container sits below the toolbar.
            if(navigationState.isToolbarFloating())
            {
                // the toolbar overlays the screen; optionally pad the screen by the toolbar's height
                if(screenFragment != null)
                {   
                    screenFragment.setAdditionalPadding(0, navigationState.isContentPadded() ? this.toolbarHeight : 0, 0, 0);
                }
                else
                {
                    Logger.debug(this.TAG, "Could not set additional padding to current screen; could not locate fragment within back stack");
                }

                lp.removeRule(RelativeLayout.BELOW);
            }
            else
            {
                if(screenFragment != null)
                {   
                    screenFragment.setAdditionalPadding(0, 0, 0, 0);
                }
                else
                {
                    Logger.debug(this.TAG, "Could not set additional padding to current screen; could not locate fragment within back stack");
                }

                lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
            }

            // Setting the params back makes the changed rules take effect in the next layout pass.
            rootView.setLayoutParams(lp);
        }
        catch(final Exception e)
        {
            Logger.error(this.TAG, "Failed to set proper layout params to toolbar and main view port", e);
        }

        NavigationProvider navigationProvider = ConfigManager.getConfig().getNavigationProvider();

        // The screen state's logo is the primary key and the provider's logo the fallback; a
        // missing provider means no fallback.
        this.bindTitleAndLogo(screenFragment != null ? screenFragment.getDataBinder() : DataBinder.getDefault(), navigationState.getLogo(), navigationProvider != null ? navigationProvider.getLogo() : null);
    }

    protected void setupToolbar(Toolbar toolbar) {
        // Subclasses can override this to pass another toolbar or title; the default title is
        // app_name.
        this.setupToolbarWithTitle(toolbar, this.getString(R.string.app_name));
    }

    protected void setupToolbarWithTitle(Toolbar toolbar, String title) {
        this.toolbar = toolbar;
        this.titleView = this.toolbar.findViewById(R.id.toolbar_title);
        this.iconContainer = this.toolbar.findViewById(R.id.toolbar_icon_container);
        this.iconView = iconContainer.findViewById(R.id.toolbar_icon);

        final NavigationProvider navigationProvider = ConfigManager.getConfig().getNavigationProvider();

        if(navigationProvider != null) {
            toolbar.setBackground(navigationProvider.getToolbarBackground());
        }

        this.setSupportActionBar(toolbar);
        final ActionBar actionBar = this.getSupportActionBar();

        if(actionBar == null) {
            Logger.debug(this.TAG, "Failed to set up toolbar: actionbar was null after attempting to set it!");
            return;
        } else {
            // A null title falls back to app_name.
            this.applyActionBarStyle(actionBar, title == null ? this.getString(R.string.app_name) : title);
        }
    }

    private void applyActionBarStyle(ActionBar actionBar, String title) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The action bar's own title is turned off; text shows in titleView instead.
        actionBar.setDisplayShowTitleEnabled(false);
        this.setTitleText(title);

        NavigationProvider navigationProvider = ConfigManager.getConfig().getNavigationProvider();

        if(navigationProvider != null) {
            String logoKey = navigationProvider.getLogo();

            // At setup the provider logo is the primary key, with the default binder and no
            // fallback; an empty key skips logo binding altogether.
            if(!TextUtils.isEmpty(logoKey)) {
                this.bindTitleAndLogo(DataBinder.getDefault(), logoKey, null);
            }
        }
    }

    private void bindTitleAndLogo(final DataBinder binder, final String logoKey, final String fallbackKey) {
        synchronized (this.lock) {
            // The binding listener is replaced only when either key changes, and the old one is
            // removed first so at most one is registered. When a binding changes, the listener
            // posts a re-run with the same arguments; that re-run finds the keys unchanged and
            // only re-evaluates the URLs.
            if(!TextUtils.equals(logoKey, this.boundLogoKey) || !TextUtils.equals(fallbackKey, this.boundFallbackKey)) {
                final Long oldHandle = this.bindingHandle.getAndSet(null);
                if(oldHandle != null) {
                    ConfigManager.getBindingManager().removeListener(oldHandle);
                }

                this.bindingHandle.set(ConfigManager.getBindingManager().addListener(new BindingListener() {
                    @Override
                    public void onBindingChanged(BindingEvent e, boolean newSession, Object[] results) {
                        HandlerHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolbarScreenActivity.this.bindTitleAndLogo(binder, logoKey, fallbackKey);
                            }
                        });
                    }
                }, null, logoKey, fallbackKey));

                this.boundLogoKey = logoKey;
                this.boundFallbackKey = fallbackKey;
            }

            // A null key yields a null URL rather than an evaluation.
            String logoUrl = null;
            if(logoKey != null) {
                logoUrl = binder.evaluate(logoKey);
            }

            String fbLogoUrl = null;
            if(fallbackKey != null) {
                fbLogoUrl = binder.evaluate(fallbackKey);
            }

            // Unchanged URLs mean nothing to load, so binding notifications that resolve to the
            // same URLs do not reload the images. Example: both keys null on two calls gives null
            // and null, and the second call returns here.
            if(TextUtils.equals(logoUrl, this.logoUrl) && TextUtils.equals(fbLogoUrl, this.fallbackLogoUrl)) {
                return;
            }

            // Stored before any load starts so callbacks can tell whether their URL is still the
            // wanted one.
            this.logoUrl = logoUrl;
            this.fallbackLogoUrl = fbLogoUrl;

            final String primary = logoUrl;

            final String fallback = fbLogoUrl;

            // Used both when the primary load fails and, called directly, when there is no primary
            // URL; with no fallback it only logs.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(TextUtils.isEmpty(fallback)) {
                        Logger.error(ToolbarScreenActivity.this.TAG, "Failed to load toolbar logo; no fallback defined", error);
                    } else {
                        Logger.debug(ToolbarScreenActivity.this.TAG, "Failed to load toolbar logo; using fallback: " + fallback, error);

                        ImageHelper.loadBitmap(ToolbarScreenActivity.this, fallback, new ImageHelper.ImageLoadListener() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Transition<? super Bitmap> animation) {
                                // The trimming is passed to HandlerHelper.execute and the result
                                // handed back through HandlerHelper.post. Under lock it is then
                                // checked against both current URLs, so the fallback is shown only
                                // while neither URL has changed.
                                HandlerHelper.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Bitmap trimmed = BitmapUtils.trim(bitmap, Color.TRANSPARENT, false, BitmapUtils.TrimMode.MODE_LEFT_RIGHT);

                                        HandlerHelper.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (ToolbarScreenActivity.this.lock) {
                                                    if(TextUtils.equals(fallback, ToolbarScreenActivity.this.fallbackLogoUrl)) {
                                                        if(TextUtils.equals(primary, ToolbarScreenActivity.this.logoUrl)) {
                                                            if(iconView != null) {
                                                                iconView.setImageDrawable(ImageHelper.createDrawable(iconView.getContext(), null, trimmed));
                                                            } else {
                                                                Logger.error(ToolbarScreenActivity.this.TAG, "Failed to set toolbar icon: toolbar views are null. Did you call setupToolbar()?");
                                                            }
                                                        } else {
                                                            Logger.debug(ToolbarScreenActivity.this.TAG, "Target initial image was changed while fetching a fallback image; not loading fallback: " + fallback);
                                                        }
                                                    } else {
                                                        Logger.debug(ToolbarScreenActivity.this.TAG, "Encountered race condition between requesting a toolbar logo and it being loaded. Fetched: " + fallback + "; Expected: " + ToolbarScreenActivity.this.fallbackLogoUrl);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.error(ToolbarScreenActivity.this.TAG, "Failed to load fallback toolbar logo; logo may not be correct", error);
                            }
                        }, true);
                    }
                }
            };

            if(this.iconView != null) {
                // Cleared first so an old logo does not stay visible while the new one loads or
                // when nothing loads.
                this.iconView.setImageDrawable(null);
            }

            if(!TextUtils.isEmpty(logoUrl)) {
                ImageHelper.loadBitmap(this, logoUrl, new ImageHelper.ImageLoadListener() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Transition<? super Bitmap> animation) {
                        synchronized (ToolbarScreenActivity.this.lock) {
                            // primary is never null here, because empty URLs never reach this
                            // branch. The check is repeated after trimming, since logoUrl can
                            // change in between.
                            if(primary.equals(ToolbarScreenActivity.this.logoUrl)) {
                                HandlerHelper.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Trimmed with Color.TRANSPARENT in MODE_LEFT_RIGHT before
                                        // display; the fallback path trims the same way.
                                        final Bitmap trimmed = BitmapUtils.trim(bitmap, Color.TRANSPARENT, false, BitmapUtils.TrimMode.MODE_LEFT_RIGHT);

                                        HandlerHelper.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The URL may have changed while the bitmap was trimmed.
                                                if (!primary.equals(ToolbarScreenActivity.this.logoUrl)) {
                                                    return;
                                                }
                                                if (ToolbarScreenActivity.this.iconView != null) {
                                                    ToolbarScreenActivity.this.iconView.setImageDrawable(ImageHelper.createDrawable(ToolbarScreenActivity.this.iconView.getContext(), null, trimmed));
                                                } else {
                                                    Logger.error(ToolbarScreenActivity.this.TAG, "Failed to set toolbar icon: toolbar views are null. Did you call setupToolbar()?");
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            else
                            {
                                Logger.debug(ToolbarScreenActivity.this.TAG, "Encountered race condition between requesting a toolbar logo and it being loaded. Fetched: " + primary + "; Expected: " + ToolbarScreenActivity.this.logoUrl);
                            }
                        }
                    }
                }, errorListener, true);
            } else {
                // A missing primary URL is treated as a failed load so the fallback path runs.
                // Example: a navigation state without a logo while the provider has one loads the
                // provider logo.
                errorListener.onErrorResponse(new VolleyError(new NullPointerException("Empty target url")));
            }
        }
    }

    protected void showIconHideTitle() {
        // This and the other view helpers log instead of throwing when setupToolbar has not run.
        if(this.titleView == null || this.iconContainer == null) {
            Logger.error(this.TAG, "Failed to show toolbar icon: toolbar views are null. Did you call setupToolbar()?");
        } else {
            this.titleView.setVisibility(View.GONE);
            this.iconContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void showTitleHideIcon() {
        if(this.titleView == null || this.iconContainer == null) {
            Logger.error(this.TAG, "Failed to show toolbar title: toolbar views are null. Did you call setupToolbar()?");
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.iconContainer.setVisibility(View.GONE);
        }
    }

    protected void setTitleText(final String title) {
        if(this.titleView == null) {
            Logger.error(this.TAG, "Failed to set toolbar title: toolbar views are null. Did you call setupToolbar()?");
        } else {
            // A null title is shown as empty text.
            this.titleView.setText(title == null ? "" : title);
        }
    }

    protected void applyToolbarStyle(final NavigationState.ToolbarStyle toolbarStyle)
    {
        if(this.titleView == null) {
            Logger.error(this.TAG, "Failed to set toolbar style: toolbar views are null. Did you call setupToolbar()?");
        } else {
            // With no style the text is white in roboto_regular; otherwise the style's color and
            // font are used, with roboto_regular passed as the default font.
            if(toolbarStyle == null) {
                this.titleView.setTextColor(Color.WHITE);
                this.titleView.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            } else {
                this.titleView.setTextColor(toolbarStyle.getTextColor());
                this.titleView.setTypeface(ResourcesCompat.getFont(this, toolbarStyle.getFontResId(R.font.roboto_regular)));
            }
        }
    }

    @Override
    protected void onScreenChanged(ScreenFragment.ScreenFragmentHolder screen, boolean animated)
    {
        super.onScreenChanged(screen, animated);

        final ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null)
        {
            // The up arrow shows once more than one screen is on the back stack: a count of 2
            // shows it, a count of 1 hides it.
            actionBar.setDisplayHomeAsUpEnabled(this.getBackStackCount() > 1);
        }
    }

    @Override
    protected void applyStatusBarPadding(boolean apply) {
        super.applyStatusBarPadding(apply);

        if(this.toolbar != null) {
            if(apply) {
                // Top padding equal to the status bar height keeps the toolbar's contents below
                // the status bar, and the fake status bar view is shown behind it.
                this.toolbar.setPadding(0, DialogHelper.getStatusBarHeight(this), 0, 0);

                if(this.statusBarFakeView != null) {
                    this.statusBarFakeView.setVisibility(View.VISIBLE);
                }
            } else {
                this.toolbar.setPadding(0, 0, 0, 0);

                if(this.statusBarFakeView != null) {
                    this.statusBarFakeView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the URLs makes any load that finishes later fail its equality check and drop
        // its bitmap. Removing the binding listener stops it from posting further re-binds.
        synchronized (this.lock) {
            this.logoUrl = null;
            this.boundLogoKey = null;
            this.fallbackLogoUrl = null;
            this.boundFallbackKey = null;

            Long binding = this.bindingHandle.getAndSet(null);
            if(binding != null) {
                ConfigManager.getBindingManager().removeListener(binding);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_simple_toolbar;
    }

    @Override
    protected int getRootViewId() {
        return R.id.main_root_view;
    }

    @Override
    protected int getContainerId() {
        // The activity_simple_toolbar_root id is returned as the container id.
        return R.id.activity_simple_toolbar_root;
    }
}
