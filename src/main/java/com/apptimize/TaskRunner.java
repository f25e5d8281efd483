/*
 * Runs submitted tasks one at a time on a single thread. The constructor hands a loop-starting
 * task to the executor and blocks until it signals; after that, submit queues requests and runLoop
 * takes and runs them in order. The statics lazily create one shared runner: post queues without
 * waiting, while execute waits for completion. schedule and enqueue forward to post, and
 * runBlocking and runAndWait forward to execute.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

// A serial loop on one thread of the given executor; the statics use the library's own runner.
public class TaskRunner {
    static final String TAG = TaskRunner.class.getSimpleName();
    private static TaskRunner library;

    private final LinkedBlockingQueue<PendingRequest> queue = new LinkedBlockingQueue<PendingRequest>();
    /**
     * Volatile so that other threads calling isCurrentThread see the loop thread once it is
     * recorded.
     */
    volatile Thread thread;
    volatile long threadId;

    public TaskRunner(ExecutorService executor) {
        CountDownLatch started = new CountDownLatch(1);
        executor.submit(new ThreadStartTask(this, started));
        // Blocks until the start task counts the latch down; if interrupted, construction returns
        // early with the interrupt flag restored.
        awaitQuietly(started);
    }

    /**
     * Synchronized so concurrent first calls create only one runner.
     */
    static synchronized TaskRunner library() {
        if (library == null) {
            library = new TaskRunner(Executors.newSingleThreadExecutor());
        }
        return library;
    }

    public void submit(BaseTask task) {
        queue.add(new PendingRequest(this, task));
    }

    void runLoop() {
        while (true) {
            PendingRequest next;
            try {
                // take blocks while the queue is empty; an interrupt ends the loop, and the thread
                // stops serving tasks.
                next = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            // Cancelled requests stay queued and are skipped here when reached.
            if (!next.cancelled) {
                EventDispatcher.runGuarded(TAG, next.request);
            }
        }
    }

    boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    // Queues the task on the library thread.
    public static void post(BaseTask task) {
        library().submit(task);
    }

    public static void schedule(BaseTask task) {
        post(task);
    }

    public static void enqueue(BaseTask task) {
        post(task);
    }

    // Returns once the task ran on the library thread (inline when already on it).
    public static void execute(BaseTask task) {
        TaskRunner runner = library();
        // Runs inline because waiting on the latch from the loop thread would block the only
        // thread that could run the task.
        if (runner.isCurrentThread()) {
            EventDispatcher.runGuarded(TAG, task);
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        runner.submit(new LatchTask(task, done));
        // If the caller is interrupted, it returns before the task has run, with its interrupt
        // flag set.
        awaitQuietly(done);
    }

    public static void runBlocking(BaseTask task) {
        execute(task);
    }

    public static void runAndWait(BaseTask task) {
        execute(task);
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt status, which is cleared when InterruptedException is thrown.
            Thread.currentThread().interrupt();
        }
    }

    static final class LatchTask extends BaseTask {
        final BaseTask task;
        final CountDownLatch done;

        LatchTask(BaseTask task, CountDownLatch done) {
            this.task = task;
            this.done = done;
        }

        @Override
        public void run() {
            try {
                EventDispatcher.runGuarded(TAG, task);
            } finally {
                done.countDown();
            }
        }
    }
}
