package com.evrinor.commonutilities.async;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * A task that runs on its executor once a delay has passed without another reset: each reset
 * starts the delay again.
 */
public class DelayedTask {

    private final Executor executor;
    private final Runnable task;
    private final long delayMillis;
    private final Runnable trigger = new Runnable() {
        @Override
        public void run() {
            synchronized (DelayedTask.this) {
                pending = false;
                done = true;
            }
            executor.execute(task);
        }
    };
    private boolean pending;
    private boolean done;

    public DelayedTask(final Executor executor, final Runnable task, final long delay, final TimeUnit unit) {
        this.executor = executor;
        this.task = task;
        this.delayMillis = unit.toMillis(delay);
    }

    /** Starts the delay again; the task runs once it has passed. */
    public synchronized void reset() {
        HandlerHelper.removeCallbacks(trigger);
        done = false;
        start();
    }

    /** Starts the delay if the task has neither run since the last reset nor is waiting to. */
    public synchronized void resume() {
        if (!pending && !done) {
            start();
        }
    }

    private void start() {
        pending = true;
        HandlerHelper.getMainHandler().postDelayed(trigger, delayMillis);
    }
}
