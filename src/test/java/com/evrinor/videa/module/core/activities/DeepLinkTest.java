/*
 * Drives deep links through ViewIntentParseActivity under Robolectric and checks where each one
 * lands. The open helper launches the parser with an ACTION_VIEW intent and returns the next
 * activity it starts. The tests then check that intent's component or extras, or launch it and
 * wait for text. Links that arrive before the app is configured, or that use an unknown scheme,
 * end at ResetActivity. Once configured, screen and config links reach screen activities or run
 * their base64-encoded actions. The last test checks that ResetActivity clears the configuration
 * and restarts at StartActivity on a cleared task.
 */
package com.evrinor.videa.module.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.lifecycle.ResetActivity;
import com.evrinor.videa.module.core.activities.screens.SimpleScreenActivity;
import com.evrinor.videa.module.core.activities.screens.ToolbarScreenActivity;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.stubs.analytics.StandInAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    /**
     * Returns the first intent started after the parser handles the link. The parser's own shadow
     * is checked first, then the application's, since the start can be recorded on either context.
     * The one-element array lets the lambda hand out the intent it found.
     */
    private static Intent open(final String uri) throws Exception
    {
        final Activity parse = Robolectric.buildActivity(ViewIntentParseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        final Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(parse).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void beforeTheAppIsConfiguredALinkResetsItAndIsForwarded() throws Exception
    {
        // There is no startApp call here, so the configuration is not loaded and the link goes to
        // the reset, which carries the original VIEW intent in an extra.
        final Intent reset = open("videa://app/screen/detail");
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        final Intent forwarded = reset.getParcelableExtra("ViewIntentParseActivity.INTENT_EXTRA_FORWARD_INTENT");
        assertEquals("videa://app/screen/detail", forwarded.getDataString());
    }

    @Test
    public void screenLinksOpenTheScreenBoundToTheirQuery() throws Exception
    {
        AppTestSupport.startApp();
        // Both the custom scheme and the https host must reach the same screen with the same title
        // query.
        for (final String uri : new String[]{"videa://app/screen/detail?title=Hello", "https://videa.example/screen/detail?title=Hello"})
        {
            final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Confirms that the manifest routes a browsable VIEW intent for this link to the
            // parser before the parser itself is exercised.
            assertEquals(ViewIntentParseActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
            final Intent screen = open(uri);
            assertEquals(ToolbarScreenActivity.class.getName(), screen.getComponent().getClassName());
            // The title query parameter must end up as visible text on the launched screen.
            AppTestSupport.waitForText(AppTestSupport.launch(screen).get(), "Hello");
        }
    }

    @Test
    public void configLinksOpenTheScreenOfTheirUiConfigurationOrRunTheirAction() throws Exception
    {
        AppTestSupport.startApp();
        // A config link naming UI configuration simple and screen detail goes through an
        // intermediate activity, which in turn starts SimpleScreenActivity.
        final Activity other = AppTestSupport.launch(open("videa://app/config/configId/simple/screenId/detail")).get();
        assertEquals(SimpleScreenActivity.class.getName(), AppTestSupport.nextStarted(other).getComponent().getClassName());

        ConfigManager.getConfigSession().select("main");
        // URL_SAFE with NO_WRAP keeps the encoded JSON as one query value, with no slash, plus
        // sign or line break to split or end it.
        final String action = Base64.encodeToString("{\"type\":\"Navigation\",\"screenId\":\"results\"}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        final Activity results = AppTestSupport.launch(open("videa://app/config/configId/main?action=" + action)).get();
        AppTestSupport.waitForText(results, "Results for ");

        // Another action runs on top of the default screen.
        final String analytics = Base64.encodeToString("{\"type\":\"Analytics\",\"event\":\"opened\"}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        final String collection = Base64.encodeToString("{\"type\":\"Reference\",\"name\":\"featured\"}".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        final Activity home = AppTestSupport.launch(open("videa://app/config/configId/main?action=" + analytics + "&collection=" + collection)).get();
        AppTestSupport.waitForText(home, "Big Buck Bunny");
        // The analytics action runs on top of the collection's default screen, so its event is the
        // most recent one recorded.
        final List<String> sent = StandInAnalytics.getInstance().getSent();
        assertEquals("event:opened", sent.get(sent.size() - 1));
    }

    @Test
    public void anUnknownSchemeGoesToTheReset() throws Exception
    {
        AppTestSupport.startApp();
        // ftp is not a handled scheme, so even a configured app is sent to the reset.
        assertEquals(ResetActivity.class.getName(), open("ftp://videa.example/screen/detail").getComponent().getClassName());
    }

    @Test
    public void resetClearsTheConfigurationAndRestartsTheApp() throws Exception
    {
        AppTestSupport.startApp();
        // createIntent takes the Application. setup runs the reset through its create-to-resume
        // steps in one call, so the results can be checked straight after.
        final Activity reset = Robolectric.buildActivity(ResetActivity.class, ResetActivity.createIntent((Application) RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(!ConfigManager.getInstance().isConfigured());
        final Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart drop every activity left on the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(reset.isFinishing());
    }
}
