/*
 * Checks that each named collection in the test configuration resolves to the expected item
 * titles. The configuration is loaded through the config-parsing activity before every test, and
 * each resolver is then paged on a single worker thread. Some collections read state that the test
 * seeds just before asking for them: saved ids in the local database, an asset in the offline
 * store, watch-history preferences and a committed session entry. Because of this, the order of
 * the assertions matters. The second test checks that an item from the XML collection keeps its
 * title, id and playable location after being parceled inside an Intent.
 */
package com.evrinor.videa.module.core.databinding;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericJsonAsset;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryManager;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.module.core.offline.storage.local.OfflineStore;
import com.evrinor.videa.module.core.storage.local.LocalDatabase;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * One background thread shared by every fetch in a test, so fetches run one after another in
     * the order they are submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void loadConfiguration() throws Exception
    {
        // Runs before each test, so createResolver can find every collection that the assertions
        // name.
        AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/resolvers.json")).setup().get());
    }

    /** The titles of each page of the named collection, fetched off the main thread as the app does. */
    private List<List<String>> pages(final String name) throws Exception
    {
        // Only the resolver is created on the calling thread; all fetching is handed to the worker
        // below.
        final BindableResolver resolver = ConfigManager.getConfig().createResolver(name);
        return this.worker.submit(() -> {
            final List<List<String>> pages = new ArrayList<>();
            // Each page is a FutureTask that is run in place on the worker, so get() returns at
            // once. getNextPage gives the next page's task, or null after the last page, which
            // ends the loop.
            FutureTask<BindableResolver.ResultPage> page = resolver.fetchPageAsync(RuntimeEnvironment.getApplication(), null, null, null);
            while (page != null)
            {
                page.run();
                final List<String> titles = new ArrayList<>();
                for (final Bindable item : page.get().getBindables())
                {
                    titles.add(item.evaluate("title"));
                }
                pages.add(titles);
                page = page.get().getNextPage();
            }
            return pages;
        }).get();
    }

    @Test
    public void eachKindOfCollectionTurnsItsConfigurationIntoItems() throws Exception
    {
        // The "paged" collection yields at least two pages, so subList(0, 1) compares only the
        // first page with its three titles; the next line checks that the second page is empty.
        assertEquals(Arrays.asList(Arrays.asList("Big Buck Bunny", "Sintel", "Tears of Steel")), pages("paged").subList(0, 1));
        assertEquals(Arrays.asList(), pages("paged").get(1));
        assertEquals(Arrays.asList(Arrays.asList("Sintel", "Tears of Steel")), pages("ranged"));
        assertEquals(Arrays.asList(Arrays.asList("Sintel")), pages("fantasy"));
        assertEquals(Arrays.asList(Arrays.asList("Static One", "Static Two")), pages("static"));
        assertEquals(Arrays.asList(Arrays.asList("Channel One", "Channel Two")), pages("nested"));

        // Two saved ids are seeded. The result is compared as a set because the test does not fix
        // the order in which saved items come back.
        LocalDatabase.DatabaseManager.getInstance().addUid("uid", "saved", "v3");
        LocalDatabase.DatabaseManager.getInstance().addUid("uid", "saved", "v1");
        assertEquals(new HashSet<>(Arrays.asList("Tears of Steel", "Big Buck Bunny")), new HashSet<>(pages("saved").get(0)));

        // The "offline" collection can only list what the offline store holds, so one asset is
        // saved under the downloads key first.
        OfflineStore.getInstance().save("v2", "downloads", new GenericJsonAsset(new JsonParser().parse("{\"id\":\"v2\",\"title\":\"Sintel\"}").getAsJsonObject()));
        assertEquals(Arrays.asList(Arrays.asList("Sintel")), pages("offline"));

        assertEquals(Arrays.asList(Arrays.asList("Premium")), pages("purchases"));

        // Watch history as the device keeps it, and this session's entries.
        RuntimeEnvironment.getApplication().getSharedPreferences("watchHistory", 0).edit()
                .putString("sintel", "{\"timestamp\":1,\"duration\":888000,\"position\":1000,\"group\":\"v2\"}").commit();
        // The "watched" collection reads the entry that was just written to preferences, whose
        // group is "v2".
        assertEquals(Arrays.asList(Arrays.asList("Sintel")), pages("watched"));
        // The entry committed here is the only one that "session" returns; the preference entry
        // above does not appear in it.
        WatchHistoryManager.getInstance().onWatchHistoryEntryCommitted(new WatchHistoryProvider.WatchHistoryEntry("big-buck-bunny", 2, 596000, 1000, "v1"));
        assertEquals(Arrays.asList(Arrays.asList("Big Buck Bunny")), pages("session"));

        final BindableResolver all = ConfigManager.getConfig().createResolver("all");
        // findFirstAsync builds a task for one item only. Submitting the task to the worker and
        // waiting on that submission runs it, so first.get() then returns without blocking.
        final FutureTask<Bindable> first = all.findFirstAsync(RuntimeEnvironment.getApplication(), null, null, null);
        this.worker.submit(first).get();
        assertEquals("Big Buck Bunny", first.get().evaluate("title"));
    }

    @Test
    public void anXmlItemStillBindsAndPlaysAfterAnIntent() throws Exception
    {
        final FutureTask<Bindable> first = ConfigManager.getConfig().createResolver("xml").findFirstAsync(RuntimeEnvironment.getApplication(), null, null, null);
        this.worker.submit(first).get();
        final Parcel parcel = Parcel.obtain();
        new Intent().putExtra("asset", first.get()).writeToParcel(parcel, 0);
        // The parcel must be rewound before it is read back, or createFromParcel would start at
        // the end of the written data.
        parcel.setDataPosition(0);
        final Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras class loader must be set, or the CMSAsset extra could not be unparceled from
        // the received Intent.
        received.setExtrasClassLoader(CMSAsset.class.getClassLoader());
        final CMSAsset item = received.getParcelableExtra("asset");
        assertEquals("Elephants Dream", item.evaluate("title"));
        assertEquals("x1", item.getAssetId());
        assertEquals("http://127.0.0.1:8765/content/media/sintel.m3u8", item.getPlayableInfo().getLocationAndFormat().getUri().toString());
    }
}
