package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Global layout listener for {@link ViewTreeTracker}
 *
 * Runs the report queue when the view's layout changes.
 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener for details
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTreeTracker tracker;

    LayoutListener(ViewTreeTracker treeTracker) {
        tracker = treeTracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.reportListener.process();
    }
}
