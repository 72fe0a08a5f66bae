/*
 * Checks that LogcatViewerActivity shows the tail of the app's log while it is started, capped in
 * size and cut at a line boundary, and that it stops updating once stopped. Robolectric's log
 * output is sent to the file named by VIDEA_LOG_FILE before the activity is built. The test then
 * writes log lines and waits for the text view to show them.
 */
package com.evrinor.videa.module.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evrinor.videa.AppTestSupport;
import com.evrinor.videa.module.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LogcatViewerTest
{
    @Test
    public void showsTheLastPartOfTheAppsLogWhileStarted() throws Exception
    {
        // With append set to false the file starts empty, and with autoflush set to true each Log
        // call is written to it at once.
        ShadowLog.stream = new PrintStream(new FileOutputStream(System.getenv("VIDEA_LOG_FILE"), false), true);
        Log.i("LogcatViewerTest", "first line of the log");

        final ActivityController<LogcatViewerActivity> controller = Robolectric.buildActivity(LogcatViewerActivity.class).setup();
        final LogcatViewerActivity activity = controller.get();
        final TextView log = activity.findViewById(R.id.logcat);
        // The viewer asks for landscape that follows the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        AppTestSupport.waitFor(() -> log.getText().toString().contains("first line of the log"));
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.logcat_progress).getVisibility() == View.GONE);

        final StringBuilder line = new StringBuilder();
        for (int i = 0; i < 100; i++)
        {
            line.append("0123456789");
        }
        // Sixty lines of 1000 digits each, plus their index and prefix, come to more than 60,000
        // characters, which is over the 50,000 kept. So the first line must have been dropped.
        for (int i = 0; i < 60; i++)
        {
            Log.i("LogcatViewerTest", i + " " + line);
        }
        Log.i("LogcatViewerTest", "last line of the log");
        AppTestSupport.waitFor(() -> log.getText().toString().contains("last line of the log"));
        final String text = log.getText().toString();
        assertTrue(text.length() <= 50000);
        assertFalse(text.contains("first line of the log"));
        // The kept text must start either at a newline left by the cut or at an I/ prefix, never
        // in the middle of a line.
        assertTrue(text.startsWith("\n") || text.startsWith("I/"));

        // The sleeps give any reader still running after stop time to pick up the new line, and
        // the line must still not appear.
        controller.pause().stop();
        Thread.sleep(300);
        Log.i("LogcatViewerTest", "written after the viewer stopped");
        Thread.sleep(1500);
        AppTestSupport.waitFor(() -> true);
        assertFalse(log.getText().toString().contains("written after the viewer stopped"));
    }
}
