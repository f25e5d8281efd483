package com.apptimize;

import android.view.View;

// Tells the view tree tracker of fragment and popup roots.
class UiWatcherCallback implements ViewListener {
    final ViewTreeTracker tracker;

    UiWatcherCallback(ViewTreeTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void attachTo(ValueKey key, View view) {
        tracker.onFragmentViewAdded(key, view);
    }

    @Override
    public void detach(ValueKey key) {
        tracker.onFragmentRemoved(key);
    }
}
