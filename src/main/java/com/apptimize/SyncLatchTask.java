/*
 * Counts down a latch while holding the LooperHost's lock, so a thread waiting on the latch
 * resumes only after this task has run.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class SyncLatchTask extends BaseTask {
    final CountDownLatch latch;
    final LooperHost parent;

    SyncLatchTask(LooperHost outer, CountDownLatch countDownLatch) {
        super();
        this.parent = outer;
        this.latch = countDownLatch;
    }

    @Override
    public void run() {
        synchronized (parent.getLock()) {
            latch.countDown();
        }
    }
}
