/*
 * Shows this app's own logcat output as plain text in a full-screen, landscape TextView. One
 * DelayScheduler worker is created in onCreate and quit in onDestroy, so it lasts across
 * stop/start cycles. Each onStart queues a reading task on it, and each onStop interrupts that
 * task. The task runs "logcat -v raw" and shows what is already buffered. It then polls once a
 * second and passes each batch of new lines to the main thread, which keeps only the newest text
 * up to a length cap.
 */
package com.evrinor.videa.module.core.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.results.ResultHolder;
import com.evrinor.commonutilities.async.DelayScheduler;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.ui.views.colorable.ColorableProgressBar;
import com.evrinor.videa.module.core.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * LogcatViewerActivity simply presents logcat output from the host application as plain text,
 * polling the log output using 'logcat -v raw' as needed.
 *
 */
public final class LogcatViewerActivity extends BaseActivity
{
  private TextView logView = null;
  private ColorableProgressBar progressBar = null;
  private DelayScheduler workerThread = null;

  @Override
  protected final void onCreate(@Nullable final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.activity_logcat);

    this.logView = this.findViewById(R.id.logcat);
    this.progressBar = this.findViewById(R.id.logcat_progress);
    this.progressBar.setColor(Color.WHITE);
    this.workerThread = new DelayScheduler();
  }

  @Override
  protected final void onStart()
  {
    super.onStart();

    // Paired with stopLogcat in onStop, so every return to the foreground starts a new logcat
    // process and read task.
    this.startLogcat();
  }

  @SuppressLint("InlinedApi")
  @Override
  protected final void onResume()
  {
    super.onResume();

    // Hides the status and navigation bars and lays content out behind them; this is applied again
    // on each resume.
    int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      // The sticky immersive flag only exists from KitKat on, so older devices get the other flags
      // alone.
      flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    this.getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  @Override
  protected final void onStop()
  {
    super.onStop();

    this.stopLogcat();
  }

  @Override
  protected final void onDestroy()
  {
    super.onDestroy();

    // The worker is ended here rather than in onStop, so the same thread can serve later
    // start/stop cycles.
    this.workerThread.quitSafely();
  }

  /**
   * startLogcat begins reading logs, appending each event into the layout's TextView.
   */
  private void startLogcat()
  {
    this.workerThread.execute(new Runnable()
    {
      // "%n" formats to the platform line separator, which is appended after each line read.
      private final String newline = String.format("%n").intern();

      @Override
      public final void run()
      {
        // Clears an interrupt that a stop left on the idle worker when it found no run under way.
        Thread.interrupted();
        Process logProcess = null;
        BufferedReader reader = null;

        try
        {
          logProcess = Runtime.getRuntime().exec("logcat -v raw");
          reader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()));

          final StringBuilder logTextBuilder = new StringBuilder();
          String line;

          // Because of the ready() check, only text already buffered is read, so the loop ends
          // instead of blocking for new output.
          while(reader.ready() && (line = reader.readLine()) != null)
          {
            logTextBuilder.append(line);
            logTextBuilder.append(this.newline);
          }

          this.appendLogText(logTextBuilder.toString());

          this.hideProgressBar();

          logTextBuilder.setLength(0);

          // This loop has no exit of its own; it ends only by an InterruptedException from sleep
          // or appendLogText after stopLogcat interrupts the thread, or by an IOException.
          while(true)
          {
            while(reader.ready() && (line = reader.readLine()) != null)
            {
              logTextBuilder.append(line);
              logTextBuilder.append(this.newline);
            }

            // Empty polls are skipped, which saves the two main-thread round trips that
            // appendLogText makes.
            if(logTextBuilder.length() > 0)
            {
              this.appendLogText(logTextBuilder.toString());
              logTextBuilder.setLength(0);
            }

            Thread.sleep(1000L); //SUPPRESS CHECKSTYLE <-- 1000 milliseconds
          }
        }
        catch(final IOException e)
        {
          Logger.error(TAG, "Failed to read logs", e);
        }
        catch(final InterruptedException ie)
        {
          // An interrupt is the normal way the task stops, so it is logged at debug level, not as
          // an error.
          Logger.debug(TAG, "Stopped tracking logs", ie);
        }
        finally
        {
          if(reader != null)
          {
            try
            {
              reader.close();
            }
            catch(final IOException e)
            {
              Logger.error(TAG, "Failed to close reader", e);
            }
          }

          if(logProcess != null)
          {
            // Destroying the logcat child process here stops it from running on after the task
            // ends.
            logProcess.destroy();
          }
        }
      }

      /**
       * appendLogText appends Log text to the layout's TextView in a synchronized fashion.
       *
       * @param logText the new Log text to append
       */
      private synchronized void appendLogText(@NonNull final String logText) throws InterruptedException
      {
        // The holder starts as null, so if the main-thread read never sets it, the null check
        // below stops the append.
        final ResultHolder<StringBuilder> resultHolder = new ResultHolder<>(null);

        HandlerHelper.runOnMainAndWait(new Runnable()
        {
          @Override
          public final void run()
          {
            resultHolder.set(new StringBuilder(logView.getText().toString()));
          }
        });

        final StringBuilder builder = resultHolder.get();

        if(builder == null)
        {
          throw new InterruptedException("Failed to generate StringBuilder for log output");
        }

        builder.append(logText);

        // Example: at 50,120 characters, overLengthBy is 120; if the first "\n" at or after index
        // 120 is at 135, characters 0 to 134 are dropped. Any partial line is removed, and the
        // kept text begins with that newline. With no newline, indexOf returns -1, max keeps 120,
        // and the cut falls mid-line.
        final int maxLength = 50000;
        int overLengthBy = builder.length() - maxLength;
        if(overLengthBy > 0)
        {
          overLengthBy = Math.max(overLengthBy, builder.indexOf("\n", overLengthBy));
          builder.delete(0, overLengthBy);
        }

        HandlerHelper.runOnMainAndWait(new Runnable()
        {
          @Override
          public final void run()
          {
            // The trimmed text replaces the view's whole content rather than being appended to it.
            logView.setText(builder.toString());
          }
        });
      }

      /**
       * hideProgressBar hides the progress bar on the UI thread.
       */
      private void hideProgressBar()
      {
        // Unlike appendLogText, this posts to the UI thread and does not wait for it.
        runOnUiThread(new Runnable()
        {
          @Override
          public final void run()
          {
            progressBar.setVisibility(View.GONE);
          }
        });
      }
    });
  }

  /**
   * stopLogcat stops any currently retrieved logs, stopping the currently running Runnable by interrupting
   * it.
   */
  private void stopLogcat()
  {
    // Drops any queued run that has not started; the interrupt below is for the one already
    // running, and the next run clears it if none was.
    this.workerThread.removeCallbacksAndMessages(null);
    // Interrupting the looper's own thread reaches the running task at its sleep or at a
    // main-thread wait.
    final Thread thread = this.workerThread.getLooper().getThread();
    thread.interrupt();
  }

  @Override
  protected final boolean isEntryActivity()
  {
    return false;
  }

  @Override
  protected final void applyOrientation()
  {
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }
}
