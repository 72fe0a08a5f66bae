package com.evrinor.videa.module.core.components.simple;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.TelevisionApp;
import com.evrinor.videa.module.core.activities.ConfigParseActivity;
import com.evrinor.videa.module.core.activities.screens.ScreenActivitiesTest;
import com.evrinor.videa.module.core.activities.screens.SimpleScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropdownTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /** The view of the window opened last, such as a popup. */
    private static View topWindow()
    {
        final List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Opens the dropdown of the test configuration's first screen, picks the second item and checks the screen shows it. */
    private static void pickTheSecondItem() throws Exception
    {
        final SimpleScreenActivity screen = AppTestSupport.<SimpleScreenActivity>launch(AppTestSupport.nextStarted(Robolectric.buildActivity(ConfigParseActivity.class,
                new Intent().putExtra("ConfigParseActivity.BUNDLE_CONFIG_LOCATION", "http://127.0.0.1:8765/test/actions.json")).setup().get())).get();
        AppTestSupport.waitForText(screen, "One");
        AppTestSupport.waitForText(screen, "Picked 0");

        ScreenActivitiesTest.tap(screen, "One");
        AppTestSupport.waitFor(() -> AppTestSupport.texts(topWindow()).contains("Item Two"));
        final View selector = topWindow();
        ((View) ScreenActivitiesTest.find(selector, "Item Two").getParent()).performClick();
        AppTestSupport.waitForText(screen, "Two");
        AppTestSupport.waitForText(screen, "Picked 1");
        assertFalse(selector.isAttachedToWindow());
    }

    @Test
    public void theDropdownShowsItsFirstItemOpensItsListAndShowsThePickedOne() throws Exception
    {
        pickTheSecondItem();
    }

    @Test
    @Config(application = TelevisionApp.class)
    public void onTelevisionTheListOpensInADialog() throws Exception
    {
        pickTheSecondItem();
        assertTrue(ShadowDialog.getLatestDialog() != null);
    }
}
