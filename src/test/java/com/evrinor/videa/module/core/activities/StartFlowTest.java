package com.evrinor.videa.module.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.screens.ToolbarScreenActivity;
import com.evrinor.videa.module.core.config.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void firstLaunchLoadsTheConfigurationAndOpensTheFirstScreen() throws Exception
    {
        final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final Intent splash = AppTestSupport.nextStarted(start);
        assertEquals(ConfigParseActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(start.isFinishing());

        final Activity parse = AppTestSupport.launch(splash).get();
        final Intent screen = AppTestSupport.nextStarted(parse);
        assertEquals(ToolbarScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(ConfigManager.getInstance().isConfigured());

        final Activity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(ToolbarScreenActivity.class.getName(), AppTestSupport.nextStarted(second).getComponent().getClassName());
    }
}
