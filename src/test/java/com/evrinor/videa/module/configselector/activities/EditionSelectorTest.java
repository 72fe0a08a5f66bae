/*
 * End-to-end tests of the edition selector against the local content server that AppTestSupport
 * runs for each test. A test types and submits an account id, then checks that its editions are
 * listed with state and device labels. A filter and sort dialog narrows the list, and the choice
 * is kept for the account. Picking an edition starts ConfigParseActivity with that edition's
 * config URL, and a failed load offers a retry or a reset. Loading is asynchronous, so the helpers
 * find views by id or label and wait on the main looper until the expected text shows.
 */
package com.evrinor.videa.module.configselector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.configselector.R;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.activities.StartFlowTest;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditionSelectorTest
{
    /**
     * Starts the server before each test; afterwards it reloads the configuration and stops the
     * server.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private static EditionConfigSelectorActivity selectAccount(final String accountId) throws Exception
    {
        // Builds and starts a fresh selector, then types the account into it.
        return selectAccount(Robolectric.buildActivity(EditionConfigSelectorActivity.class).setup(), accountId);
    }

    private static EditionConfigSelectorActivity selectAccount(final ActivityController<EditionConfigSelectorActivity> controller, final String accountId) throws Exception
    {
        final EditionConfigSelectorActivity selector = controller.get();
        // Waits until the account field exists before typing into it.
        AppTestSupport.waitFor(() -> selector.findViewById(R.id.account_id) != null);
        ((EditText) selector.findViewById(R.id.account_id)).setText(accountId);
        // The click starts loading the account's editions; callers then wait for a known edition
        // name.
        selector.findViewById(R.id.account_select).performClick();
        return selector;
    }

    private static List<String> editions(final EditionConfigSelectorActivity selector)
    {
        // texts() collects every shown text under the list, labels included; retainAll keeps only
        // the four edition names, in list order.
        final List<String> names = AppTestSupport.texts(selector.findViewById(R.id.edition_list));
        names.retainAll(Arrays.asList("Videa News", "Videa Kids", "Arena Sports", "Videa Beta"));
        return names;
    }

    /**
     * Finds a checkable view by its label under root and sets it; this is how the filter dialog is
     * driven.
     */
    private static void tick(final View root, final String label, final boolean checked)
    {
        ((CompoundButton) ScreenActivitiesTest.find(root, label)).setChecked(checked);
    }

    @Test
    public void theAccountsEditionsAreListedWithTheirStateAndDevice() throws Exception
    {
        final EditionConfigSelectorActivity selector = selectAccount("demo");
        AppTestSupport.waitForText(selector, "Videa News");
        // The default list has three editions in name order; Videa Beta is not among them.
        assertEquals(Arrays.asList("Arena Sports", "Videa Kids", "Videa News"), editions(selector));
        final List<String> texts = AppTestSupport.texts(selector.findViewById(R.id.edition_list));
        assertTrue(texts.containsAll(Arrays.asList("Published", "In progress", "Needs review", "Phone", "Tablet", "TV")));
        // The Published label's background is the published fill colour.
        assertEquals(selector.getResources().getColor(R.color.edition_load_card_published_fill),
                ((ColorDrawable) ScreenActivitiesTest.find(selector.findViewById(R.id.edition_list), "Published").getBackground()).getColor());
    }

    @Test
    public void theFilterAndSortChangeTheListAndAreRemembered() throws Exception
    {
        final EditionConfigSelectorActivity selector = selectAccount("demo");
        AppTestSupport.waitForText(selector, "Videa News");
        selector.findViewById(R.id.edition_filter).performClick();
        AppTestSupport.waitForText(selector, "Apply");
        // The dialog's options share a parent with the Apply button, so labels are looked up from
        // there.
        final View filter = (View) selector.findViewById(R.id.filter_apply).getParent();
        // Arena off, Videa on, TV off and sort by state together leave only Videa News.
        tick(filter, "Arena", false);
        tick(filter, "Videa", true);
        tick(filter, "TV", false);
        tick(filter, "Sort by state", true);
        selector.findViewById(R.id.filter_apply).performClick();
        AppTestSupport.waitFor(() -> editions(selector).equals(Arrays.asList("Videa News")));

        // A new selector given the account as an intent extra, not typed, shows the same narrowed
        // list, so the filter was kept for the account.
        final EditionConfigSelectorActivity again = Robolectric.buildActivity(EditionConfigSelectorActivity.class,
                new Intent().putExtra("EditionConfigSelectorActivity.BUNDLE_KEY_ACCOUNT_ID", "demo")).setup().get();
        AppTestSupport.waitForText(again, "Videa News");
        assertEquals(Arrays.asList("Videa News"), editions(again));
        again.findViewById(R.id.edition_filter).performClick();
        AppTestSupport.waitForText(again, "Apply");
        // Adding Staging to the kept filter leaves only Videa Beta.
        tick((View) again.findViewById(R.id.filter_apply).getParent(), "Staging", true);
        again.findViewById(R.id.filter_apply).performClick();
        AppTestSupport.waitFor(() -> editions(again).equals(Arrays.asList("Videa Beta")));
    }

    @Test
    public void aRecreatedSelectorKeepsTheAccountPickedByHandAndFiltersItsList() throws Exception
    {
        final ActivityController<EditionConfigSelectorActivity> controller = Robolectric.buildActivity(EditionConfigSelectorActivity.class).setup();
        AppTestSupport.waitForText(selectAccount(controller, "demo"), "Videa News");
        // recreate() rebuilds the activity; the list shows again without retyping, so the
        // hand-picked account survives it.
        final EditionConfigSelectorActivity selector = controller.recreate().get();
        AppTestSupport.waitForText(selector, "Videa News");
        selector.findViewById(R.id.edition_filter).performClick();
        AppTestSupport.waitForText(selector, "Apply");
        tick((View) selector.findViewById(R.id.filter_apply).getParent(), "Videa", true);
        selector.findViewById(R.id.filter_apply).performClick();
        // With only Videa ticked, Kids and News remain, in name order.
        AppTestSupport.waitFor(() -> editions(selector).equals(Arrays.asList("Videa Kids", "Videa News")));
    }

    @Test
    public void pickingAnEditionLoadsItsConfiguration() throws Exception
    {
        final EditionConfigSelectorActivity selector = selectAccount("demo");
        AppTestSupport.waitForText(selector, "Videa News");
        ((View) ScreenActivitiesTest.find(selector.findViewById(R.id.edition_list), "Videa News").getParent()).performClick();
        final Intent launch = AppTestSupport.nextStarted(selector);
        assertEquals(ConfigParseActivity.class.getName(), launch.getComponent().getClassName());
        // The config location is a URL on the local server naming the production editions, account
        // demo and the news edition.
        assertEquals("http://127.0.0.1:8765/content/editions/production/accounts/demo/config/news", launch.getStringExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION"));
        // The selector finishes once it hands over to the config parser.
        assertTrue(selector.isFinishing());
        // Follows the start flow: the config parser starts the next screen, which must show the
        // edition's title.
        AppTestSupport.waitForText(AppTestSupport.launch(AppTestSupport.nextStarted(AppTestSupport.launch(launch).get())).get(), "Videa News edition");
    }

    @Test
    public void aListThatFailsToLoadShowsTheErrorAndRetriesOrOffersAReset() throws Exception
    {
        // Account "nobody" fails to load, so the error dialog appears; its positive button
        // retries.
        final EditionConfigSelectorActivity selector = selectAccount("nobody");
        StartFlowTest.dialog(selector, "error_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Kept so the wait below can tell a newly shown dialog from this one.
        final Fragment first = selector.getSupportFragmentManager().findFragmentByTag("error_dialog");
        // The retry loads again, and fails again.
        AppTestSupport.waitFor(() -> selector.getSupportFragmentManager().findFragmentByTag("error_dialog") != first);
        // The negative button gives up: the selector stays open, shows the load error and offers
        // the account field again.
        StartFlowTest.dialog(selector, "error_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitForText(selector, selector.getString(R.string.edition_load_error));
        assertFalse(selector.isFinishing());
        AppTestSupport.waitFor(() -> selector.findViewById(R.id.account_id) != null);
    }
}
