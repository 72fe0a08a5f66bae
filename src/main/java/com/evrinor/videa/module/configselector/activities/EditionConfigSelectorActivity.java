/*
 * Lets the user pick an account, browse and filter its editions, and launch one, all inside a
 * single fragment host. An account id comes from the launching intent's extras or from the account
 * selector fragment. selectAccount then builds the edition list fragment from a filter rebuilt out
 * of saved preferences, and the fragments call back through the listener methods implemented here.
 * Filter changes are written back to the same four preferences that selectAccount reads and
 * resetPreferences restores to defaults. The edition list and error snackbar references are shared
 * across callbacks: the list must exist before a filter can change, and a pending error snackbar
 * is dismissed once a new account is selected or the activity is destroyed.
 */
package com.evrinor.videa.module.configselector.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.videa.module.configselector.R;
import com.evrinor.videa.module.configselector.fragments.AccountSelectorFragment;
import com.evrinor.videa.module.configselector.fragments.EditionListFragment;
import com.evrinor.videa.module.configselector.fragments.FilterFragment;
import com.evrinor.videa.module.configselector.data.Edition;
import com.evrinor.videa.module.configselector.data.Environments;
import com.evrinor.videa.module.configselector.data.Filter;
import com.evrinor.videa.module.core.activities.BaseActivity;
import com.evrinor.videa.module.core.R.anim;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.helpers.PlayServicesUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class EditionConfigSelectorActivity
        extends BaseActivity
        implements AccountSelectionListener, AccountSelectorFragment.FilterListener, FilterFragment.FilterChangeListener, EditionListFragment.EditionListListener
{
    /**
     * Extra key under which the launching intent may carry an account id; when it is present and
     * non-empty, the account selector is skipped.
     */
    private static final String BUNDLE_KEY_ACCOUNT_ID = "EditionConfigSelectorActivity.BUNDLE_KEY_ACCOUNT_ID";
    /**
     * Preference keys for the last filter: the environment is stored as an index into
     * Environments.environments, the brand as a string and the two flag sets as ints;
     * selectAccount reads them, onFilterChanged writes them and resetPreferences restores the
     * defaults.
     */
    private static final String KEY_PREFERENCE_LAST_ENVIRONMENT = "EditionConfigSelectorActivity.KEY_PREFERENCE_LAST_ENVIRONMENT";
    private static final String KEY_PREFERENCE_LAST_FILTERED_BRAND = "EditionConfigSelectorActivity.KEY_PREFERENCE_LAST_FILTERED_BRAND";
    private static final String KEY_PREFERENCE_LAST_FILTERED_STATE = "EditionConfigSelectorActivity.KEY_PREFERENCE_LAST_FILTERED_STATE";
    private static final String KEY_PREFERENCE_LAST_FILTERED_DEVICE = "EditionConfigSelectorActivity.KEY_PREFERENCE_LAST_FILTERED_DEVICE";

    /**
     * Container whose id every fragment transaction here targets; it is set in onCreate before any
     * transaction runs.
     */
    private ViewGroup fragmentHost;
    /**
     * Current edition list; null until an account is selected or, after recreation, until it is
     * found again by tag. onFilterChanged throws while it is null.
     */
    private EditionListFragment editionListFragment;
    /**
     * Snackbar shown after a connection error is dismissed with fragments on the back stack; it is
     * kept so it can be dismissed on destroy or when a new account is selected.
     */
    private Snackbar errorSnackbar;

    // Activity overrides =============================================================================================

    @Override
    @SuppressWarnings("RedundantIfStatement")
    protected final boolean isHomeEnabled()
    {
        return true;
    }

    @Override
    protected final void initializeViews()
    {
        // no-op, we initialize the views as part of the onCreate lifecycle
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initialize
        this.setContentView(R.layout.activity_config_selector);

        // toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, the toolbar color is the themed background passed through
            // adjustBrightness with a factor of -0.2.
            float  overlayAlpha             = -0.2F;
            int    toolbarBackground       = this.getResources().getColor(R.color.edition_load_toolbar_background);
            int    overlaidToolbarColor    = ArrayUtils.adjustBrightness(toolbarBackground, overlayAlpha);

            this.setToolbarColor(overlaidToolbarColor);
        }

        // fragment host
        this.fragmentHost = this.findViewById(R.id.fragment_host);

        // restore selection; on a recreation the system has already restored the fragments, the
        // edition list among them
        if (savedInstanceState == null)
        {
            this.restoreSelection();
        }
        else
        {
            // The tag matches the one selectAccount uses in replace; if only the account selector
            // was showing, the lookup yields null and the field stays null.
            this.editionListFragment = (EditionListFragment) this.getSupportFragmentManager().findFragmentByTag(EditionListFragment.BACK_STACK_TAG);
        }
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();

        // Dismissing here keeps the snackbar from outliving the activity; the reference is cleared
        // in either case.
        if (this.errorSnackbar != null)
        {
            if (this.errorSnackbar.isShown())
            {
                this.errorSnackbar.dismiss();
            }
            this.errorSnackbar = null;
        }
    }

    @Override
    public final void onConnectionErrorRetry()
    {
        super.onConnectionErrorRetry();

        // A refresh happens only when an edition list exists; with the account selector showing
        // there is nothing to retry.
        final EditionListFragment editionListFragment = this.editionListFragment;
        if (editionListFragment != null)
        {
            editionListFragment.refresh();
        }
    }

    /**
     * With fragments on the back stack, this pops every entry and falls back to the account
     * selector when the intent had no account id. It then shows an indefinite snackbar whose OK
     * action resets the filter preferences and, when an account id was given, reselects it. With
     * an empty back stack it defers to the base class and resets preferences at once.
     */
    @Override
    protected final void onConnectionErrorDismissed()
    {
        // reset the state of the activity and the fragment host
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final int             backStackCount  = fragmentManager.getBackStackEntryCount();

        if (backStackCount > 0)
        {
            // popBackStack is asynchronous, so the count is taken once up front and one pop is
            // queued per entry.
            for (int i = 0 ; i < backStackCount ; i++)
            {
                fragmentManager.popBackStack();
            }

            // Captured as a final local so the click listener below sees the same value.
            final String accountId = this.getAccountIdFromIntent();
            if (TextUtils.isEmpty(accountId))
            {
                this.showAccountSelector();
            }

            this.errorSnackbar = DialogHelper.makeSnackbar(this, R.string.edition_load_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // clear the selected filters
                    EditionConfigSelectorActivity.this.resetPreferences();

                    // only restore the selection if an account id was supplied
                    if (!TextUtils.isEmpty(accountId))
                    {
                        EditionConfigSelectorActivity.this.restoreSelection();
                    }
                }
            });
            this.errorSnackbar.show();
        }
        else
        {
            // With no back stack entries there is nothing to unwind, so the base handling runs and
            // the filters go back to their defaults.
            super.onConnectionErrorDismissed();
            this.resetPreferences();
        }
    }

    // user input -> implementation ===================================================================================

    @Override
    public final void onAccountSelected(String accountId)
    {
        // A manual choice is pushed onto the back stack so that back returns to the account
        // selector.
        this.selectAccount(accountId, true);
    }

    /**
     * Builds the set of distinct brands from the loaded editions, then shows the filter fragment
     * over the hidden list in one back stack transaction. Going back reverses the transaction,
     * which removes the filter and shows the list again.
     */
    @Override
    public final void onFilterRequested(Filter currentFilter, List<Edition> editionList)
    {
        Logger.debug(TAG, "User requested filter change. Current filter: " + currentFilter);

        // Create the list of available brands for filtering
        Set<String> brands = new HashSet<>(editionList.size());
        for (Edition edition : editionList)
        {
            brands.add(edition.getBrand());
        }

        // Push the filter onto the back stack, adding it on top of the hidden edition list
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(anim.fade_in_fast, anim.fade_out_fast, anim.fade_in_fast, anim.fade_out_fast);
        transaction.add(this.fragmentHost.getId(), FilterFragment.newInstance(currentFilter, brands));
        // Hiding is skipped when no edition list is held.
        if (this.editionListFragment != null)
        {
            transaction.hide(this.editionListFragment);
        }

        transaction.addToBackStack(FilterFragment.BACK_STACK_TAG);
        transaction.commit();
    }

    /**
     * Applies the filter to the list, then persists it so the next selectAccount starts from it.
     */
    @Override
    public final void onFilterChanged(Filter filter)
    {
        if (this.editionListFragment == null)
        {
            throw new IllegalStateException("An account must be selected before we can change the associated filter");
        }

        Logger.debug(TAG, "Filter has been changed: " + filter);
        this.editionListFragment.setFilter(filter);

        // persist the selected index and filter combination
        for (int index = 0; index < Environments.environments.length; index++)
        {
            // Environment.equals compares base URIs only, so the first environment with the same
            // base URI wins; if none matches, the stored index is left unchanged.
            if (filter.getEnvironment().equals(Environments.environments[index]))
            {
                PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_ENVIRONMENT, index);
                break;
            }
        }
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_FILTERED_BRAND, filter.getBrand());
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_FILTERED_STATE, filter.getCardFlags());
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_FILTERED_DEVICE, filter.getDeviceFlags());
    }

    /**
     * Builds the launch intent from the edition's config endpoint, then finishes so this activity
     * is removed from the task.
     */
    @Override
    public final void onEditionSelected(Edition edition)
    {
        Logger.debug(TAG, "User has selected edition: " + edition);

        // launch the edition
        this.startActivity(this.prepareIntent(DelegationRegistry.getInstance().getEditionLauncher().createLaunchIntent(this, edition.getEndpoint().toString(), null)));

        // Finish this activity!
        this.finish();
    }

    @Override
    public final void onEditionLoadError(Throwable error)
    {
        Logger.error(TAG, "Encountered error while loading editions; displaying connection error dialog", error);
        this.showErrorDialog(error);
    }

    /**
     * Writes the same defaults that selectAccount uses when a key is missing: the default
     * environment index, no brand, 15 for state and 7 for device. 15 has each of the four state
     * bits Edition assigns (1, 2, 4, 8) set, and 7 each of its three device bits (1, 2, 4).
     */
    @Override
    public final void resetPreferences()
    {
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_ENVIRONMENT, Environments.defaultEnvironmentIndex);
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_FILTERED_BRAND, null);
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_FILTERED_STATE, 15);
        PlayServicesUtils.setPreference(this, KEY_PREFERENCE_LAST_FILTERED_DEVICE, 7);

        DialogHelper.makeSnackbar(this, R.string.edition_load_reset_complete, Snackbar.LENGTH_LONG).show();
    }

    // internal ops

    private void restoreSelection()
    {
        // Called on a fresh start and from the error snackbar: an empty or missing account id
        // shows the selector, otherwise the list opens without a back stack entry.
        final String accountId = this.getAccountIdFromIntent();
        if (TextUtils.isEmpty(accountId))
        {
            this.showAccountSelector();
        }
        else
        {
            this.selectAccount(accountId, false);
        }
    }

    /**
     * Null-safe at each step: no intent, no extras or no key all yield null.
     */
    private String getAccountIdFromIntent()
    {
        final Intent intent = this.getIntent();
        final Bundle bundle = (intent != null) ? intent.getExtras() : null;

        return (bundle != null) ? bundle.getString(BUNDLE_KEY_ACCOUNT_ID) : null;
    }

    /**
     * Replaces whatever is in the host and adds no back stack entry.
     */
    private void showAccountSelector()
    {
        final FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(anim.fade_in_fast, anim.fade_out_fast, anim.fade_in_fast, anim.fade_out_fast);
        fragmentTransaction.replace(this.fragmentHost.getId(), AccountSelectorFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * Rebuilds the filter from stored preferences, installs a new edition list for the account
     * under its tag, and clears any progress indicator or error snackbar.
     */
    @SuppressWarnings("UnusedReturnValue")
    private void selectAccount(String accountId, boolean addToBackStack)
    {
        Logger.debug(TAG, "User entered account id: " + accountId);

        final int previousEnvironmentIndex = PlayServicesUtils.getPreference(this, KEY_PREFERENCE_LAST_ENVIRONMENT, Environments.defaultEnvironmentIndex);
        final String previousFilteredBrand = PlayServicesUtils.getPreference(this, KEY_PREFERENCE_LAST_FILTERED_BRAND, null);
        final int previousFilteredState = PlayServicesUtils.getPreference(this, KEY_PREFERENCE_LAST_FILTERED_STATE, 15);
        final int previousFilteredDevice = PlayServicesUtils.getPreference(this, KEY_PREFERENCE_LAST_FILTERED_DEVICE, 7);
        // A stored index past the end of the array falls back to the default; for example, with
        // three environments a stored 5 exceeds 2, so the default index is used.
        final int environmentIndex = (previousEnvironmentIndex > Environments.environments.length - 1) ? Environments.defaultEnvironmentIndex : previousEnvironmentIndex;

        this.editionListFragment = EditionListFragment.newInstance(accountId, new Filter(Environments.environments[environmentIndex], previousFilteredBrand, previousFilteredState, previousFilteredDevice));

        // Push the edition list fragment onto the activity. If the accountId was selected manually and not pulled from the Intent, go ahead and add to back stack
        final FragmentManager     fragmentManager = this.getSupportFragmentManager();
        final FragmentTransaction transaction     = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(anim.fade_in_fast, anim.fade_out_fast, anim.fade_in_fast, anim.fade_out_fast);
        // The tag lets onCreate find this fragment again after recreation.
        transaction.replace(this.fragmentHost.getId(), this.editionListFragment, EditionListFragment.BACK_STACK_TAG);

        // Add to the back stack
        if (addToBackStack)
        {
            transaction.addToBackStack(EditionListFragment.BACK_STACK_TAG);
        }

        transaction.commit();

        // hide any progress indicator and dismiss a pending error snackbar
        this.hideProgress();
        if (this.errorSnackbar != null)
        {
            if (this.errorSnackbar.isShown())
            {
                this.errorSnackbar.dismiss();
            }
            this.errorSnackbar = null;
        }
    }
}
