package com.apptimize;

class CacheFlushRunnable extends Settings {
    final ViewTreeTracker tracker;

    CacheFlushRunnable(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.refresh();
    }
}
