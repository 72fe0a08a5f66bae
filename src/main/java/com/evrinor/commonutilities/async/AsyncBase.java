package com.evrinor.commonutilities.async;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the async helpers: holds the background thread pool. The pool grows as needed, since
 * tasks may wait on other tasks of the same pool.
 */
public abstract class AsyncBase {

    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull final Runnable runnable) {
            final Thread thread = new Thread(runnable, "AsyncBase-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    protected AsyncBase() {
    }

    /** Returns the executor that runs background work. */
    @NonNull
    public static Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
