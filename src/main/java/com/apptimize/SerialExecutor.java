/*
 * Submit queues a wrapper, and each wrapper's finally dispatches the next, so at most one task is
 * with the executor at a time.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs the submitted tasks one after another, in order, on the given executor.
class SerialExecutor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    synchronized void submit(final Runnable task) {
        // next() runs in finally, so a throwing task still lets the queue move on.
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    next();
                }
            }
        });
        // A null active means nothing is running; otherwise the running wrapper picks up this task
        // when it ends.
        if (active == null) {
            next();
        }
    }

    private synchronized void next() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
