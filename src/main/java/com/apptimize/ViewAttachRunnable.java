/*
 * Task that reattaches listeners for a fragment's root view. It first drops the fragment from the
 * object cache. If visibility is unrestricted, or the fragment is known to be visible, it builds
 * the fragment's node and attaches listeners to that node. Otherwise it gathers the fragment's
 * children and attaches listeners with no node.
 */
package com.apptimize;

import android.view.View;

class ViewAttachRunnable extends BaseTask {
    final ViewTreeTracker tracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    ViewAttachRunnable(ViewTreeTracker tracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        // The static flag is read once; when it is nonzero, the visible path falls through and the
        // child path below also runs.
        int debugFlag = ViewTreeTracker.debugFlag;
        // The cache entry is removed before either path, so both start with no cached node for
        // this fragment.
        tracker.objectCache.removeKey(fragment);

        final Boolean isVisible = tracker.activityStates.get(fragment);
        // Attach to the node only when visibility is unrestricted or the fragment is visible
        if (!tracker.restrictToVisible || (isVisible != null && isVisible)) {
            // A node built here has listeners attached, and the task returns when the flag is
            // zero.
            final StyleListener node = tracker.getObjectNode(fragment, root, pageAdapterPosition);
            tracker.attachListeners(node, root);
            if (debugFlag == 0) {
                return;
            }

        }

        // Reached when visibility is restricted and the state is null or false, or when the flag
        // is nonzero; listeners are then attached with a null node.
        tracker.getObjectChildren(fragment, pageAdapterPosition);
        tracker.attachListeners(null, root);
    }
}
