/*
 * Task that calls refresh on the stored view-tree tracker when run.
 */
package com.apptimize;

class CacheFlushRunnable extends BaseTask {
    final ViewTreeTracker tracker;

    CacheFlushRunnable(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.refresh();
    }
}
