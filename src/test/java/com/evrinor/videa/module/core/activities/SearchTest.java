/*
 * Checks how the expanded search widget of SearchActivity drives the results line. A one-letter
 * query shows no results, and of a quick run of typed queries only the latest gets results. A
 * submitted query shows its results. Main-looper time is advanced by hand with idleFor, so the
 * test sets how much time passes between steps.
 */
package com.evrinor.videa.module.core.activities;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void typingOrSubmittingAQueryShowsTheResultsBoundToIt() throws Exception
    {
        AppTestSupport.startApp();
        final SearchActivity search = AppTestSupport.<SearchActivity>launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).get();
        AppTestSupport.waitForText(search, "Results for ");
        final Toolbar toolbar = search.findViewById(R.id.toolbar);
        // The menu item appears some time after launch, so the test waits for it before taking its
        // action view.
        AppTestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.expanded_search_widget) != null);
        final SearchView view = (SearchView) toolbar.getMenu().findItem(R.id.expanded_search_widget).getActionView();

        // false changes only the text. Results for a single letter must not show, even after a
        // second of looper time.
        view.setQuery("S", false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(AppTestSupport.texts(search.getWindow().getDecorView()).contains("Results for S"));
        view.setQuery("Si", false);
        view.setQuery("Sin", false);
        // Si is replaced by Sin before any time passes, so after 400 ms Si's results have not
        // shown. Only Sin's results appear afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertFalse(AppTestSupport.texts(search.getWindow().getDecorView()).contains("Results for Si"));
        AppTestSupport.waitForText(search, "Results for Sin");

        // true also submits the query.
        view.setQuery("Bunny", true);
        AppTestSupport.waitForText(search, "Results for Bunny");
    }
}
