package com.apptimize;

import android.view.ViewTreeObserver;

// Scroll listener for ViewTreeTracker: runs the report queue, as LayoutListener.
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTreeTracker tracker;

    ScrollListener(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.reportListener.process();
    }
}
