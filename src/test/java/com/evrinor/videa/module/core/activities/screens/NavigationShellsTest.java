package com.evrinor.videa.module.core.activities.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.delegation.IntentFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationShellsTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void theBottomBarShowsItsItemsHighlightsTheCurrentScreenAndNavigates() throws Exception
    {
        AppTestSupport.startApp();
        ConfigManager.getConfigSession().select("bottom");
        final BottomNavigationActivity screen = AppTestSupport.<BottomNavigationActivity>launch(
                IntentFactory.createScreenIntent(RuntimeEnvironment.getApplication(), null)).get();
        AppTestSupport.waitForText(screen, "Big Buck Bunny");
        AppTestSupport.waitForText(screen, "Browse");
        assertTrue(ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Home").isSelected());
        assertFalse(ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Browse").isSelected());

        ScreenActivitiesTest.tap(screen, "Browse");
        AppTestSupport.waitForText(screen, "Results for ");
        AppTestSupport.waitFor(() -> ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Browse").isSelected());
        assertFalse(ScreenActivitiesTest.find(screen.findViewById(R.id.bottom_nav), "Home").isSelected());
        assertEquals(1, screen.getBackStackCount());
    }
}
