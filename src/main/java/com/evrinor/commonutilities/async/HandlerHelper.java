package com.evrinor.commonutilities.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.webkit.ValueCallback;

import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.functions.Converter;
import com.evrinor.commonutilities.results.ResultHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * The HandlerHelper provides helper methods for posting work to the main thread handler and for
 * running tasks on background threads.
 */
@SuppressWarnings("WeakerAccess")
public final class HandlerHelper extends AsyncBase {

    /*
	 **********************************************************************************************
	 * STATIC VARIABLES: Static variables shared by all handler-related activity.
	 **********************************************************************************************
	 */
    /** The handler we use for our main view thread */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The executor we use for posting tasks to our main thread */
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(final Runnable runnable) {
            // Always queues, even when already on the main thread, unlike post() which runs a
            // zero-delay task inline there.
            mainHandler.post(runnable);
        }
    };

    /** The background scheduler for handling delays */
    private static final DelayScheduler scheduler = new DelayScheduler();

    /** Converter used to convert {@link Throwable} errors to {@link TaskException} errors */
    private static final Converter<Throwable, TaskException> throwableToTaskException = new Converter<Throwable, TaskException>() {
        @Override
        public TaskException convert(final Throwable throwable) {
            // Keeps only String.valueOf(throwable) as the message; the original throwable is not
            // attached as a cause. A null input maps to null.
            return throwable != null ? new TaskException(throwable) : null;
        }
    };

    /** Converter used to convert the given {@link Exception} to a {@link RuntimeException} */
    private static final Converter<Exception, RuntimeException> runtimeExceptionWrapper = new Converter<Exception, RuntimeException>() {
        @Override
        public RuntimeException convert(final Exception exception) {
            // RuntimeExceptions pass through unchanged; checked exceptions are wrapped so they can
            // be thrown without a throws clause.
            return (exception instanceof RuntimeException) ? (RuntimeException)exception : new RuntimeException(exception);
        }
    };

    /** Map of runnables to their corresponding periodic tasks, used for cancellation */
    @SuppressWarnings("CollectionDeclaredAsConcreteClass")
    private static final Map<Runnable, PeriodicTask> pendingTasks = new HashMap<>();

    /*
	 **********************************************************************************************
	 * HELPER METHODS: Static helper methods.
	 **********************************************************************************************
	 */
    /**
     * Cancels the periodic task registered for the given runnable, removing it from the main
     * thread handler and preventing any further executions.
     *
     * @param r The {@link Runnable} to cancel.
     * @return {@code True} if a task was registered for the given {@link Runnable} and has been
     *         cancelled, {@code false} otherwise.
     */
    public static boolean cancel(@NonNull final Runnable r) {
        // All access to pendingTasks is guarded by its own monitor, since callers may cancel from
        // any thread.
        synchronized (pendingTasks) {
            final PeriodicTask task = pendingTasks.remove(r);

            if (task == null) {
                //no task is registered for this runnable
                return false;
            }

            // Removes the queued repost so no further run starts from the handler queue.
            mainHandler.removeCallbacks(task);
            // PeriodicTask.run checks this flag again after the wrapped task returns, so a cancel
            // issued from inside the task, or while it runs, still stops the repost.
            task.cancel();

            return true;
        }
    }

    /**
     * Posts the given {@link Runnable} instance to the main thread handler.
     *
     * @param r The {@link Runnable} instance to post.
     * @return The posted {@link Runnable} instance.
     */
    @NonNull
    public static <T extends Runnable> T post(@NonNull final T r) {
        return postDelayed(r, 0L);
    }

    /**
     * Posts the given {@link Runnable} instance to the main thread handler, timed to perform
     * in coordination with the default display refresh rate (WARNING: This is a guess if we do
     * not have a {@link Context} handy).
     *
     * @param r The {@link Runnable} instance to post.
     * @return The posted {@link Runnable} instance.
     *
     * @deprecated Use {@link #postAtFrameRate(Context, Runnable)}
     * @see #postAtFrameRate(Context, Runnable)
     */
    @Deprecated
    @NonNull
    public static <T extends Runnable> T postOnFrame(@NonNull final T r) {
        return postAtFrameRate(null, r);
    }

    /**
     * Posts the given {@link Runnable} instance to the main thread handler, timed to perform
     * in coordination with the default display refresh rate (or 60hz if no {@link Context} given).
     *
     * @param context The optional {@link Context} from which to determine the {@link android.view.Display}'s
     *                current refresh rate. If unspecified, we guess at 60hz.
     * @param r The {@link Runnable} instance to post.
     * @return The posted {@link Runnable} instance.
     */
    @NonNull
    public static <T extends Runnable> T postAtFrameRate(@Nullable final Context context, @NonNull final T r) {
        float refreshRate = 60.0f;

        //if our context is specified, use the display's refresh rate
        if (context != null) {
            final Display display = DisplayUtils.getDisplay(context);
            // A null display keeps the 60 Hz default.
            refreshRate = (display != null) ? display.getRefreshRate() : refreshRate;
        }

        // Frame period plus one millisecond, truncated: at 60 Hz, 1000 / 60 = 16.67, plus 1 is
        // 17.67, so 17 ms; at 120 Hz, 8.33 + 1 gives 9 ms.
        return postDelayed(r, (long)((1000.0f / refreshRate) + 1.0f));
    }

    /**
     * Posts the given {@link Runnable} instance to the main thread handler, with a delay of the
     * supplied time in milliseconds.
     *
     * @param r The {@link Runnable} instance to post.
     * @param delay The time (in milliseconds) to delay its execution.
     * @return The posted {@link Runnable} instance.
     */
    @NonNull
    public static <T extends Runnable> T postDelayed(@NonNull final T r, final long delay) {
        //if this is meant to be posted with no delay, and we're already on the main thread,
        //execute it right now
        if ((delay == 0) && isOnMainThread()) {
            // A zero delay on the main thread runs synchronously, so r has finished before this
            // returns; any other delay, or any call from another thread, goes through the handler
            // queue.
            r.run();
        } else {
            //put the message on the main handler
            mainHandler.postDelayed(r, delay);
        }

        return r;
    }

    /**
     * Removes the given {@link Runnable} from being posted to the main thread handler.
     *
     * @param r The {@link Runnable} instance to remove.
     */
    public static void removeCallbacks(@NonNull final Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /**
     * Runs the given {@link Runnable} instance on the main thread and blocks until it completes.
     * If called on the main thread, it will execute immediately.
     *
     * @param r The {@link Runnable} instance to run.
     * @return The given {@link Runnable} instance.
     */
    @NonNull
    public static <T extends Runnable> T runOnMainAndWait(@NonNull final T r) {
        try {
            //if we're already on the main thread, run this task immediately
            if (isOnMainThread()) {
                // Waiting on the main thread could never finish, because the posted task needs the
                // main looper that the wait would block, so that case runs inline.
                r.run();
            } else {
                //post the task to the main thread and wait for it to finish
                final CountDownLatch latch = new CountDownLatch(1);

                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            r.run();
                        } finally {
                            // The count drops only after r.run() returns or throws, so the waiting
                            // thread sees r's completed effects and never waits forever.
                            latch.countDown();
                        }
                    }
                });

                // An interrupt while waiting surfaces as the original InterruptedException through
                // sneakyThrow, although this method declares no checked exceptions; r stays queued
                // and may still run later.
                latch.await();
            }

            return r;
        } catch (final Throwable throwable) {
            //rethrow as-is, without declaring checked exceptions
            throw HandlerHelper.<RuntimeException>sneakyThrow(throwable);
        }
    }

    /**
     * Performs a {@link Callable} on the main thread, waits for the result, and returns it.
     *
     * @param c Callable to perform. This callable should throw as few non-runtime exceptions
     *          as possible.
     *
     * @param <T> The type of the object being returned from this method.
     *
     * @return The object returned by the supplied {@link Callable} object.
     */
    @Nullable
    public static <T> T callOnMainAndWait(@NonNull final Callable<T> c) {
        //if we're already on the main thread, run this task immediately
        if (isOnMainThread()) {
            try {
                // On this path every exception, including a RuntimeException, is wrapped in a new
                // RuntimeException; the cross-thread path below passes RuntimeExceptions through
                // unchanged.
                return c.call();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            //create a reference to hold a reference to the result of this task and any exception
            //which it might throw
            final ResultHolder<T> result = new ResultHolder<>();
            // Exceptions thrown by c on the main thread are stored here rather than thrown there,
            // so they reach the caller instead of the main looper.
            final ResultHolder.ExceptionResult<RuntimeException> exceptionResult = new ResultHolder.ExceptionResult<>();

            try {
                //run this task on the main and wait for it to finish
                runOnMainAndWait(new Runnable() {
                    @SuppressWarnings("ChainOfInstanceofChecks")
                    @Override
                    public void run() {
                        try {
                            //call the task and store the result
                            result.set(c.call());
                        } catch (final Exception exception) {
                            //store any exceptions
                            exceptionResult.setException(exception);
                        }
                    }
                });
            } catch (final Exception exception) {
                // runOnMainAndWait rethrows an interrupt unchanged via sneakyThrow, so an
                // InterruptedException can arrive here despite not being declared.
                if (exception instanceof InterruptedException) {
                    //wrap interruptions and store in the exception result
                    exceptionResult.setException(new RuntimeException(exception));
                } else {
                    // This compiles without a throws clause because the try body declares no
                    // checked exceptions.
                    throw exception;
                }
            }

            //if an exception was stored, rethrow it as a runtime exception
            exceptionResult.rethrow(runtimeExceptionWrapper);

            //return our result
            return result.get();
        }
    }

    /**
     * Posts the given {@link Runnable} to run on the background task executor.
     *
     * @param r The {@link Runnable} to run.
     * @return The given {@link Runnable} instance.
     */
    @NonNull
    public static <T extends Runnable> T execute(@NonNull final T r) {
        return executeDelayed(r, 0);
    }

    /**
     * Posts the given {@link Runnable} to run on the background task executor after the supplied
     * delay and returns it.
     *
     * @param r The {@link Runnable} to run.
     * @param delay The number of milliseconds to delay execution.
     * @return The given {@link Runnable} instance.
     */
    @SuppressWarnings("SameParameterValue")
    @NonNull
    public static <T extends Runnable> T executeDelayed(@NonNull final T r, final long delay) {
        if (delay == 0) {
            // Zero runs on the pool right away; any other delay goes through the scheduler.
            getBackgroundExecutor().execute(r);
        } else {
            //schedule this runnable for later work
            scheduler.schedule(new Runnable() {
                // The scheduler only times the delay; r itself is handed to the background
                // executor, so it runs on a pool thread.
                @Override
                public void run() {
                    //once delayed execution is finished, execute the runnable in our async
                    //thread pool
                    AsyncBase.getBackgroundExecutor().execute(r);
                }
            }, delay);
        }

        return r;
    }

    /**
     * Runs all supplied {@link Runnable} tasks immediately, in parallel on background threads.
     * Waits for all of the tasks to finish running before returning.
     *
     * @param tasks The tasks to run in parallel.
     */
    public static void runAll(@NonNull final Collection<Runnable> tasks) throws TaskException {
        //run all of them and wait for them to finish
        runAllAndWait(tasks.toArray(new Runnable[tasks.size()]));
    }

    /** {@link #runAll(Collection)} */
    @SuppressWarnings("WeakerAccess") //public static to allow for distribution in code libraries
    public static void runAllAndWait(@NonNull final Runnable... tasks) throws TaskException {
        // Waits on the tasks themselves, so the calling thread needs nothing from the main thread.
        final Throwable error = runAndAwait(tasks);
        if (error != null) {
            throw throwableToTaskException.convert(error);
        }
    }

    /**
     * Runs each task in parallel on background threads and blocks until every one has finished.
     * {@code null} entries are skipped.
     *
     * @return what a task threw, or the interrupt of the wait; null when all tasks finished
     */
    @Nullable
    private static Throwable runAndAwait(@NonNull final Runnable... tasks) {
        final CountDownLatch latch = new CountDownLatch(tasks.length);
        final ResultHolder<Throwable> failure = new ResultHolder<>();

        for (final Runnable task : tasks) {
            if (task == null) {
                // Null entries count down at once so the latch still reaches zero.
                latch.countDown();
                continue;
            }

            execute(new Runnable() {
                @Override
                public void run() {
                    // The count drops only after the task returns or throws, so completion means
                    // every task has finished, not just started.
                    try {
                        task.run();
                    } catch (final Throwable throwable) {
                        failure.set(throwable);
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        try {
            latch.await();
        } catch (final InterruptedException e) {
            // An interrupt of the waiting thread is reported the same way as a failed task.
            failure.set(e);
        }
        return failure.get();
    }

    /**
     * Runs the supplied tasks in parallel on background threads and returns immediately. Once all
     * tasks are done, the completion callback is posted to the main thread. If a task throws, or
     * waiting for the tasks is interrupted, the error callback is posted to the main thread instead.
     *
     * @param onComplete The {@link Runnable} completion callback to run on the main thread when all tasks are done.
     * @param onError The error callback to run on the main thread if a task fails or waiting for the tasks is interrupted.
     * @param tasks The tasks to run in parallel. {@code null} entries are skipped.
     */
    @SuppressWarnings("WeakerAccess") //public static to allow for distribution in code libraries
    public static void runAllWithCallbacks(@NonNull final Runnable onComplete, @Nullable final ValueCallback<Throwable> onError, @NonNull final Runnable... tasks) {
        // A coordinator on one background thread waits for the tasks, each of which runs in its
        // own background execution.
        execute(new Runnable() {
            @Override
            public void run() {
                final Throwable error = runAndAwait(tasks);

                // With no onError, a failure falls through and onComplete is posted as if all
                // tasks had finished; an empty array posts onComplete at once.
                if ((error != null) && (onError != null)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onError.onReceiveValue(error);
                        }
                    });
                    return;
                }

                post(onComplete);
            }
        });
    }

    /**
     * Returns true if the current thread is on the main thread handler, false otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isOnMainThread() {
        // Threads without a looper get null here and so report false.
        return Looper.myLooper() == mainHandler.getLooper();
    }

    /**
     * Returns the main {@link Handler}.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns the main {@link Executor}.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * Getter for the task {@link Executor}.
     * The task {@link Executor} is an {@link Executor} that is used for
     * lightweight asynchronous tasks.
     * @return The {@link Executor} used for very light-weight tasks.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess") //public static to allow for distribution in code libraries
    public static Executor getTaskExecutor() {
        // Same executor as getBackgroundExecutor().
        return getBackgroundExecutor();
    }

    /** Rethrows the given {@link Throwable} without the compiler requiring it to be declared. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws E {
        // The unchecked cast is erased at runtime, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(...) so the
        // compiler sees the branch end.
        throw (E) throwable;
    }

    /*
	 **********************************************************************************************
	 * INNER CLASSES: Handler-related inner class definitions.
	 **********************************************************************************************
	 */

    /** Base class for a {@link HandlerHelper}-created task failure */
    public static final class TaskException extends InterruptedException {
        public TaskException() {
        }

        public TaskException(final String detailMessage) {
            super(detailMessage);
        }
        public TaskException(final Throwable throwable) {
            // Only the text of throwable is kept; its stack trace and cause are not.
            this(String.valueOf(throwable));
        }
    }

    /**
     * A repeating task that re-posts itself on the main handler at a fixed period, scheduled
     * against {@link SystemClock#uptimeMillis()}.
     */
    private static final class PeriodicTask implements Runnable {
        /*
         **************************************************************************************
         * VARIABLES: Class instance variables.
         **************************************************************************************
         */
        /** The time period between task executions */
        private long period;
        /** The {@link SystemClock#uptimeMillis()} that the task should next run */
        private long nextTime;
        /** The {@link Runnable} to submit */
        private Runnable task;
        /** Whether the task has been canceled */
        private boolean cancelled;

        /*
         **************************************************************************************
         * METHODS: Overriding final {@link Runnable} method.
         **************************************************************************************
         */
        @Override
        public final void run() {
            long now;

            if (cancelled) {
                // Catches a cancel that lands after this callback was already queued.
                return;
            }

            //calculates the next scheduled time.
            now = SystemClock.uptimeMillis();

            do {
                // Advances by whole periods, at least once, until nextTime is no longer behind
                // now, so missed slots are skipped rather than run back to back. Example: period
                // 100, nextTime 1000, now 1250 gives 1100, 1200, then 1300. The period must be
                // positive or this loop never ends while behind.
                nextTime += period;
            } while (nextTime < now);

            // nextTime is fixed before the task runs, so time spent in the task does not push
            // later runs back.
            task.run();

            if (cancelled) {
                return;
            }

            //schedules the next run at the calculated time.
            mainHandler.postAtTime(this, nextTime);
        }

        /*
         **************************************************************************************
         * HELPERS: Helper methods.
         **************************************************************************************
         */
        private void cancel() {
            // Does not remove queued callbacks; HandlerHelper.cancel does that and also drops the
            // map entry.
            cancelled = true;
        }
    }
}
