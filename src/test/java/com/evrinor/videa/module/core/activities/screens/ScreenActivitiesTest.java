package com.evrinor.videa.module.core.activities.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrinor.videa.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenActivitiesTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void toolbarScreenShowsTheConfiguredScreenBoundToContent() throws Exception
    {
        final Activity screen = AppTestSupport.launch(AppTestSupport.startApp()).get();
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        assertTrue(AppTestSupport.texts(screen.getWindow().getDecorView()).contains("Featured"));
        assertTrue(AppTestSupport.texts(screen.getWindow().getDecorView()).contains("Videa"));
    }
}
