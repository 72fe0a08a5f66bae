package com.evrinor.videa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.stubs.server.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the stubs/ content server for a test, and drives activities as the system would. */
public final class AppTestSupport extends ExternalResource
{
    private ContentServer server;

    @Override
    protected void before() throws Throwable
    {
        ShadowLog.stream = System.out;
        this.startServer();
    }

    public void startServer() throws IOException
    {
        this.server = ContentServer.start(new File(System.getProperty("user.dir")));
    }

    public void stopServer()
    {
        this.server.stop();
        this.server = null;
    }

    @Override
    protected void after()
    {
        ConfigManager.getInstance().reload((Application) RuntimeEnvironment.getApplication());
        if (this.server != null)
        {
            this.server.stop();
        }
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(final Callable<Boolean> condition) throws Exception
    {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            // The app's clock moves with the real one, so that delayed work comes due.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            if (System.currentTimeMillis() > end)
            {
                fail("Timed out");
            }
        }
    }

    /** Waits for the activity to start another, and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception
    {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The texts that the view and the views inside it show, in order. */
    public static List<String> texts(final View view)
    {
        final List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits until the activity shows the text. */
    public static void waitForText(final Activity activity, final String text) throws Exception
    {
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** Loads the configuration as the splash does, and returns the first screen's intent. */
    public static Intent startApp() throws Exception
    {
        final Activity start = Robolectric.buildActivity(com.evrinor.videa.module.core.activities.StartActivity.class).setup().get();
        return nextStarted(launch(nextStarted(start)).get());
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(final Intent intent) throws ClassNotFoundException
    {
        final Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
