/*
 * Exercises the favourites provider. It adds two assets to different groups, counts them in total
 * and per group, removes one, and waits until the listener has heard two additions and one
 * removal. It then parses the configuration again, the way the app does on a restart. The single
 * remaining favourite must still be counted, must be listed by the "liked" collection, and must be
 * removable.
 */
package com.evrinor.videa.module.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.cms.models.assets.generics.GenericJsonAsset;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.identity.favourites.FavouritesProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** Loads the configuration as the splash does, and returns its favourites. */
    private static FavouritesProvider start() throws Exception
    {
        AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/resolvers.json")).setup().get());
        return ConfigManager.getInstance().getFavouritesProvider();
    }

    private static CMSAsset asset(final String id, final String name, final String title)
    {
        // The JSON is built by plain concatenation, so the arguments must not contain quotes or
        // backslashes.
        return new GenericJsonAsset(new JsonParser().parse("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"title\":\"" + title + "\"}").getAsJsonObject());
    }

    @Test
    public void favouritesAreAddedCountedListedAndKeptAcrossARestart() throws Exception
    {
        final FavouritesProvider favourites = start();
        // Callbacks are collected in a synchronized list and awaited with waitFor, because the
        // test does not assume they arrive on its own thread.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        favourites.addListener(new FavouritesProvider.FavouritesListener()
        {
            @Override
            public void onFavouritesReset()
            {
                heard.add("reset");
            }

            @Override
            public void onFavouriteAdded(final FavouritesProvider.Favourite favourite)
            {
                heard.add("added");
            }

            @Override
            public void onFavouriteRemoved(final FavouritesProvider.Favourite favourite)
            {
                heard.add("removed");
            }
        });
        final CMSAsset sintel = asset("v2", "sintel", "Sintel");
        final CMSAsset tears = asset("v3", "tears-of-steel", "Tears of Steel");
        favourites.getFavouriteEditor().addFavourite(sintel, "watch later", true);
        favourites.getFavouriteEditor().addFavourite(tears, "liked", true);
        assertTrue(favourites.getFavouriteEditor().isFavourite(sintel));
        assertEquals(2, favourites.getFavouriteCount());
        // Only the first asset was added under "watch later", so the group count is 1 while the
        // total is 2.
        assertEquals(1, favourites.getCountForGroup("watch later"));
        // removeFavourite returns true when the favourite was present and has been removed.
        assertTrue(favourites.getFavouriteEditor().removeFavourite(tears, "liked", true));
        assertFalse(favourites.getFavouriteEditor().isFavourite(tears));
        // Waits for exactly three callbacks, and no reset is expected. The list is sorted before
        // comparing because the order of the callbacks is not assumed.
        AppTestSupport.waitFor(() -> heard.size() == 3);
        Collections.sort(heard);
        assertEquals(Arrays.asList("added", "added", "removed"), heard);

        // A fresh parse returns the provider again. A count of 1 shows that the earlier add and
        // remove were kept.
        final FavouritesProvider restarted = start();
        assertEquals(1, restarted.getFavouriteCount());
        final BindableResolver liked = ConfigManager.getConfig().createResolver("liked");
        final FutureTask<BindableResolver.ResultPage> page = liked.fetchPageAsync(RuntimeEnvironment.getApplication(), null, null, null);
        // The page task runs on a new executor, and the test waits for it before reading the
        // page's items.
        Executors.newSingleThreadExecutor().submit(page).get();
        final List<String> titles = new ArrayList<>();
        for (final Bindable item : page.get().getBindables())
        {
            titles.add(item.evaluate("title"));
        }
        assertEquals(Arrays.asList("Sintel"), titles);
        // The favourite loaded after the restart can still be removed, here with false as the last
        // argument.
        assertTrue(restarted.getFavouriteEditor().removeFavourite(sintel, "watch later", false));
    }
}
