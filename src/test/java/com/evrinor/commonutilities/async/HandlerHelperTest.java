/*
 * Tests HandlerHelper's threading helpers under Robolectric: background execution, posting to the
 * main thread, running many tasks with waiting or callbacks, calling onto the main thread and
 * waiting, and DelayedTask's delay. Background work reports back through atomics and a latch.
 * Meanwhile the test thread drives the main looper by hand through awaitOnMain, since posted
 * main-thread work here runs as the test idles the looper. Background code that waits on the main
 * thread finishes only while the test thread keeps idling it.
 */
package com.evrinor.commonutilities.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HandlerHelperTest {

    /** Runs the main looper until the latch opens, as the app's main thread would. */
    private static void awaitOnMain(final CountDownLatch latch) throws InterruptedException {
        // A ten-second cap makes a task that never counts down fail the test instead of hanging
        // it.
        final long end = System.currentTimeMillis() + 10000;
        // Short latch waits alternate with idling the looper, so background tasks that post to
        // main or wait on it can move on.
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    @Test
    public void executeRunsOffMainAndPostReachesMain() throws Exception {
        // Each AtomicReference carries one thread's answer back to the test thread and stays null
        // until set.
        final AtomicReference<Boolean> backgroundOnMain = new AtomicReference<>();
        final AtomicReference<Boolean> postedOnMain = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);

        HandlerHelper.execute(new Runnable() {
            @Override
            public void run() {
                // Read inside the background task; execute must have left the main thread.
                backgroundOnMain.set(HandlerHelper.isOnMainThread());
                HandlerHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        postedOnMain.set(HandlerHelper.isOnMainThread());
                        done.countDown();
                    }
                });
            }
        });

        // The posted runnable runs only when this loop idles the main looper.
        awaitOnMain(done);
        assertFalse(backgroundOnMain.get());
        assertTrue(postedOnMain.get());
    }

    @Test
    public void runAllAndWaitReportsAFailingTaskAsTaskException() throws Exception {
        final AtomicInteger ran = new AtomicInteger();
        final Runnable good = new Runnable() {
            @Override
            public void run() {
                ran.incrementAndGet();
            }
        };
        final Runnable bad = new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("task failed");
            }
        };
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);

        HandlerHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a null among the tasks and one task that throws, both good tasks still
                    // run (ran ends at 2). The failure comes out as a TaskException whose message
                    // holds the thrown exception's text.
                    HandlerHelper.runAllAndWait(good, bad, null, good);
                } catch (final HandlerHelper.TaskException e) {
                    thrown.set(e);
                }
                done.countDown();
            }
        });

        awaitOnMain(done);
        assertEquals(2, ran.get());
        assertTrue(thrown.get() instanceof HandlerHelper.TaskException);
        assertTrue(thrown.get().getMessage().contains("task failed"));
    }

    @Test
    public void runAllWithCallbacksCompletesOnMainAfterEveryTask() throws Exception {
        final AtomicInteger ran = new AtomicInteger();
        final AtomicReference<Integer> seen = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                ran.incrementAndGet();
            }
        };

        // The first runnable is the completion callback and the ValueCallback the error callback,
        // followed by the three tasks.
        HandlerHelper.runAllWithCallbacks(new Runnable() {
            @Override
            public void run() {
                // Records the count at completion; seeing 3 shows the callback waits for every
                // task.
                seen.set(ran.get());
                onMain.set(HandlerHelper.isOnMainThread());
                done.countDown();
            }
        }, new ValueCallback<Throwable>() {
            @Override
            public void onReceiveValue(final Throwable value) {
                // Any reported error fails the test, since all three tasks succeed.
                fail("no task failed");
            }
        }, task, task, task);

        awaitOnMain(done);
        assertEquals(Integer.valueOf(3), seen.get());
        assertTrue(onMain.get());
    }

    @Test
    public void callOnMainAndWaitReturnsTheValueAndRethrows() throws Exception {
        final AtomicReference<Object> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);

        HandlerHelper.execute(new Runnable() {
            @Override
            public void run() {
                // This background thread waits while awaitOnMain idles the main looper, which runs
                // the callable; a result of true shows it ran on main.
                value.set(HandlerHelper.callOnMainAndWait(new java.util.concurrent.Callable<Object>() {
                    @Override
                    public Object call() {
                        return HandlerHelper.isOnMainThread();
                    }
                }));
                try {
                    HandlerHelper.callOnMainAndWait(new java.util.concurrent.Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            throw new java.io.IOException("io");
                        }
                    });
                } catch (final RuntimeException e) {
                    // The callable's checked IOException comes back wrapped in a RuntimeException,
                    // with the IOException as its cause.
                    error.set(e.getCause());
                }
                done.countDown();
            }
        });

        awaitOnMain(done);
        assertEquals(Boolean.TRUE, value.get());
        assertTrue(error.get() instanceof java.io.IOException);
    }

    @Test
    public void delayedTaskRunsOnceAfterTheLastReset() {
        final AtomicInteger runs = new AtomicInteger();
        // Bound to the main executor, so its delay passes only as the test advances the main
        // looper's clock.
        final DelayedTask task = new DelayedTask(HandlerHelper.getMainExecutor(), new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        }, 500L, TimeUnit.MILLISECONDS);

        // Trace: the reset at 0 ms schedules the run for 500; the reset at 400 moves it to 900; at
        // 800 nothing has run; by 1000 it has run once.
        task.reset();
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        task.reset();
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(0, runs.get());

        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());

        // After the run, resume does not run it again: another second of looper time leaves the
        // count at 1.
        task.resume();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, runs.get());
    }
}
