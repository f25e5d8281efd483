package com.apptimize;

// The hub's styles changed: apply them to the tracked views.
class EventHubCallback {
    final ViewTreeTracker tracker;

    EventHubCallback(ViewTreeTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    void onEventsChanged() {
        tracker.refreshAsync(true);
    }
}
