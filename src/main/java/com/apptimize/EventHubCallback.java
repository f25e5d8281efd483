package com.apptimize;

// New results or a reset: apply the hub's styles to the tracked views.
class EventHubCallback implements SessionListener {
    final ViewTreeTracker tracker;

    EventHubCallback(ViewTreeTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onResults(boolean preview, Snapshot results) {
        tracker.refreshAsync(true);
    }

    @Override
    public void onNotify() {
        tracker.refreshAsync(true);
    }
}
