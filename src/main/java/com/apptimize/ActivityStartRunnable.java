/*
 * Handles a started activity, and a null activity is skipped. A tracked activity submits a
 * snapshot of its node and attaches listeners to the root view under that node, while an untracked
 * one submits its children list and attaches listeners with no node.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

// Activity counterpart of PopupVisibilityCallback: tracks the started activity's view tree.
class ActivityStartRunnable extends NamedBase {
    final ViewTreeTracker tracker;

    ActivityStartRunnable(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = ViewUtils.getRootView(activity);
        if (tracker.shouldTrack(activity)) {
            StyleListener node = tracker.getActivityNode(activity);
            tracker.eventHub.submit(node.snapshot());
            tracker.attachListeners(node, root);
            return;
        }
        tracker.eventHub.submit(tracker.getActivityChildren(activity));
        tracker.attachListeners(null, root);
    }
}
