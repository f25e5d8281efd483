/*
 * Refreshes tracking of a popup's root view when run against an activity: if the tracker accepts
 * the activity, it submits a snapshot of the popup's node and attaches listeners to that node.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Activity callback for {@link ViewTreeTracker} that updates tracking of a popup's view tree.
 */
class PopupVisibilityCallback extends NamedBase {
    final ViewTreeTracker tracker;
    final ValueKey popup;
    final View root;

    PopupVisibilityCallback(ViewTreeTracker tracker, ValueKey popup, View root) {
        this.tracker = tracker;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void onActivity(Activity activity) {
        // Returns early only when the activity is tracked and debugFlag is zero; otherwise it also
        // submits the popup's children and attaches listeners without a node.
        if (tracker.shouldTrack(activity)) {
            tracker.eventHub.submit(tracker.getFragmentNode(activity, popup, root).snapshot());
            tracker.attachListeners(tracker.getFragmentNode(activity, popup, root), root);
            if (ViewTreeTracker.debugFlag == 0) {
                return;
            }
        }
        tracker.eventHub.submit(tracker.getFragmentChildren(activity, popup));
        tracker.attachListeners(null, root);
    }
}
