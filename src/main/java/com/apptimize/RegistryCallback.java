/*
 * Only activity start and stop reach the tracker; onApplicationResumed does nothing, and the
 * constructor ignores its second argument.
 */
package com.apptimize;

import android.app.Activity;

// Tells the view tree tracker of activities.
class RegistryCallback implements ActivityListener {
    final ViewTreeTracker tracker;

    RegistryCallback(ViewTreeTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onApplicationResumed() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }
}
