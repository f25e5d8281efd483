/*
 * A view attached for a key whose value has a recorded position is scheduled as an object root;
 * detaching reports the object both detached and removed.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

// With hooks running, pages (objects with a position, ViewHelper) are tracked as object roots.
class RuntimeUiCallback implements ViewListener {
    final ViewTreeTracker tracker;

    RuntimeUiCallback(ViewTreeTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void attachTo(ValueKey key, View view) {
        Object page = key.getValue();
        if (ViewHelper.positions.containsKey(page)) {
            // The activity is recorded only when the view's context is itself an Activity, but the
            // object add is scheduled either way.
            if (view.getContext() instanceof Activity) {
                tracker.rememberState(page, (Activity) view.getContext());
            }
            tracker.scheduleObjectAdd(page, view, ViewHelper.positions.get(page));
        }
    }

    @Override
    public void detach(ValueKey key) {
        tracker.onObjectDetached(key.getValue());
        tracker.onObjectRemoved(key.getValue());
    }
}
