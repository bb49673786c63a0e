/*
 * Robolectric tests of BackgroundTask's shared executors: the FIFO executor's bounded queue, which
 * cancels a task it evicts but still runs plain runnables, and clearQueue, after which the serial
 * and FIFO executors must still accept work. waitFor runnables hold worker threads on a latch so
 * that queued work stays queued. Each test releases the latch in finally, so a failing assertion
 * never leaves the shared pool blocked.
 */
package com.netease.loginapi;

import android.os.Looper;

import com.netease.loginapi.util.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Counts its start, then parks its thread on the latch; the 20 s cap frees the thread even if
     * the latch is never counted down.
     */
    static Runnable waitFor(final CountDownLatch release, final AtomicInteger started) {
        return new Runnable() {
            public void run() {
                started.incrementAndGet();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    /**
     * Polls every 10 ms because the counted work runs on pool threads; after 10 s it fails and
     * reports how many ran.
     */
    static void awaitCount(AtomicInteger count, int expected) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (count.get() < expected) {
            if (System.nanoTime() > end) fail(count.get() + " of " + expected + " ran");
            Thread.sleep(10);
        }
    }

    static class Task extends BackgroundTask<Void, Void, Void> {
        int cancelled;

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onCancelled() {
            cancelled++;
        }
    }

    @Test
    public void theFifoQueueCancelsTheTaskItEvictsAndKeepsPlainRunnables() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger ran = new AtomicInteger();
        // Started first and held on the latch, so the task and the runnables after it wait in the
        // queue.
        BackgroundTask.FIFO_EXECUTOR.execute(waitFor(release, new AtomicInteger()));
        Task task = new Task();
        task.executeOnExecutor(BackgroundTask.FIFO_EXECUTOR);
        try {
            // the queue holds 49 before it evicts: first the task, then the oldest runnable twice
            for (int i = 0; i < 51; i++) {
                BackgroundTask.FIFO_EXECUTOR.execute(new Runnable() {
                    public void run() {
                        ran.incrementAndGet();
                    }
                });
            }
            // The 51 runnables overflowed the queue, so the task was evicted and cancelled without
            // ever running.
            assertTrue(task.isCancelled());
            try {
                task.get(1, TimeUnit.SECONDS);
                fail("an evicted task has no result");
            } catch (CancellationException expected) {
            }
            // onCancelled is counted only after the main looper is idled, because the cancel
            // callback is delivered there.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, task.cancelled);
            assertEquals(BackgroundTask.Status.FINISHED, task.getStatus());
        } finally {
            release.countDown();
        }
        // All 51 count once the latch is released, so an evicted plain runnable is still run
        // rather than dropped.
        awaitCount(ran, 51);
    }

    @Test
    public void clearQueueLeavesTheExecutorsRunningLaterTasks() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.THREAD_POOL_EXECUTOR;
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger busy = new AtomicInteger();
        AtomicInteger ran = new AtomicInteger();
        Runnable count = new Runnable() {
            public void run() {
                ran.incrementAndGet();
            }
        };
        try {
            // every pool thread busy, so the executors' runnables wait in the pool's queue
            int submitted = 0;
            // Fills at least three pool threads, or all that exist, and waits for each blocker to
            // start before submitting the next, so every blocker holds its own thread.
            while (submitted < Math.max(3, pool.getPoolSize())) {
                pool.execute(waitFor(release, busy));
                awaitCount(busy, ++submitted);
            }
            BackgroundTask.SERIAL_EXECUTOR.execute(count);
            BackgroundTask.FIFO_EXECUTOR.execute(count);
            // Both executors hand their runnable to the pool, and with every thread busy each one
            // waits in the pool's queue.
            assertEquals(2, pool.getQueue().size());
            BackgroundTask.clearQueue();
        } finally {
            release.countDown();
        }
        BackgroundTask.SERIAL_EXECUTOR.execute(count);
        BackgroundTask.FIFO_EXECUTOR.execute(count);
        // Two runs are enough: new work on both executors still reaches the pool after clearQueue.
        awaitCount(ran, 2);
    }
}
