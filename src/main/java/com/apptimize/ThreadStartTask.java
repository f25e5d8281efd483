/*
 * Runs on the worker thread. It records that thread and its id in TaskRunner, releases the waiting
 * starter through the latch, then enters the run loop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends BaseTask {
    final CountDownLatch threadConditionLatch;
    final TaskRunner outer;

    ThreadStartTask(TaskRunner outer, CountDownLatch threadConditionLatch) {
        super();
        this.outer = outer;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        outer.thread = Thread.currentThread();
        outer.threadId = outer.thread.getId();
        // thread and threadId are set before the countdown, so a caller that awaited the latch
        // sees them assigned.
        threadConditionLatch.countDown();
        outer.runLoop();
    }
}
