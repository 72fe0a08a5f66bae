package com.evrinor.videa.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.activities.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app at its launcher, StartActivity, with the shipped configuration served by the
 * stubs/ server, follows each activity it starts, and prints what each one shows. Not part of the
 * default test run: {@code mvn -B test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void run() throws Exception
    {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int step = 0; step < 5 && activity != null; step++)
        {
            Intent next = null;
            for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end; Thread.sleep(50))
            {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            for (final String text : AppTestSupport.texts(activity.getWindow().getDecorView()))
            {
                System.out.println("   " + text);
            }
            activity = (next != null && next.getComponent() != null) ? AppTestSupport.launch(next).get() : null;
        }
    }
}
