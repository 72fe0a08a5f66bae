package com.evrinor.commonutilities.async;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task on a background thread when scheduled, coalescing calls so that it runs at most
 * once per interval.
 */
public class ThrottledRunner {

    private final Runnable task;
    private final long intervalNanos;
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            final long wait;
            synchronized (ThrottledRunner.this) {
                wait = lastRun + intervalNanos - System.nanoTime();
            }
            try {
                if (wait > 0) {
                    TimeUnit.NANOSECONDS.sleep(wait);
                }
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (ThrottledRunner.this) {
                scheduled = false;
                lastRun = System.nanoTime();
            }
            task.run();
        }
    };
    private boolean scheduled;
    private long lastRun = System.nanoTime() - TimeUnit.DAYS.toNanos(1);

    public ThrottledRunner(final Runnable task, final long interval, final TimeUnit unit) {
        this.task = task;
        this.intervalNanos = unit.toNanos(interval);
    }

    /** Runs the task once the interval since its last run has passed, unless a run is pending. */
    public synchronized void schedule() {
        if (!scheduled) {
            scheduled = true;
            HandlerHelper.execute(runner);
        }
    }
}
