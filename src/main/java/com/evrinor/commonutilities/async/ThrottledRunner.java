package com.evrinor.commonutilities.async;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task on a background thread when scheduled, coalescing calls so that it runs at most
 * once per interval.
 */
public class ThrottledRunner {

    private final Runnable task;
    private final long intervalMillis;
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            synchronized (ThrottledRunner.this) {
                scheduled = false;
                lastRun = SystemClock.uptimeMillis();
            }
            task.run();
        }
    };
    private boolean scheduled;
    private long lastRun = Long.MIN_VALUE / 2;

    public ThrottledRunner(final Runnable task, final long interval, final TimeUnit unit) {
        this.task = task;
        this.intervalMillis = unit.toMillis(interval);
    }

    /** Runs the task once the interval since its last run has passed, unless a run is pending. */
    public synchronized void schedule() {
        if (!scheduled) {
            scheduled = true;
            HandlerHelper.executeDelayed(runner, Math.max(0L, lastRun + intervalMillis - SystemClock.uptimeMillis()));
        }
    }
}
