package com.evrinor.commonutilities.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A {@link Handler} on a thread of its own, for work that runs in order or after a delay off the
 * main thread.
 */
public class DelayScheduler extends Handler {

    public DelayScheduler() {
        super(startLooper());
    }

    private static Looper startLooper() {
        final HandlerThread thread = new HandlerThread("DelayScheduler");
        thread.setDaemon(true);
        thread.start();
        return thread.getLooper();
    }

    /** Runs the given task on this scheduler's thread after the given delay in milliseconds. */
    public void schedule(final Runnable task, final long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /** Runs the given task on this scheduler's thread. */
    public void execute(final Runnable task) {
        post(task);
    }

    /** Stops the thread once the work that is due has run. */
    public void quitSafely() {
        getLooper().quitSafely();
    }
}
