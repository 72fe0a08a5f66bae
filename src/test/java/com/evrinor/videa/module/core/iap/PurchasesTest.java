package com.evrinor.videa.module.core.iap;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.stubs.billing.StandInIAPProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private static String bind(final String field)
    {
        // Builds an expression such as {app.purchases.`sku1`.price}, with the key in backquotes. A
        // new binder is built on each call, so every evaluation reads the store's current state.
        return new DataBinder.Builder().build().evaluate("{app.purchases.`sku1`." + field + "}");
    }

    @Test
    public void purchaseFieldsResolveThroughTheStoreUnpaidUntilItSaysOtherwise() throws Exception
    {
        AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/resolvers.json")).setup().get());
        assertEquals("Premium pass", bind("name"));
        assertEquals("4.99", bind("price"));
        assertEquals("false", bind("entitled"));
        assertEquals("0", bind("count"));

        final StandInIAPProvider store = (StandInIAPProvider) ConfigManager.getConfig().getIAPProvider();
        store.setItemState("sku1", new IAPItemStateImpl(1, true, true, System.currentTimeMillis() + 60000));
        assertEquals("true", bind("entitled"));
        assertEquals("false", bind("expired"));
        store.setItemState("sku1", new IAPItemStateImpl(1, true, true, System.currentTimeMillis() - 60000));
        assertEquals("true", bind("expired"));
    }
}
