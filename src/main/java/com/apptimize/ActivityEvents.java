/*
 * Turns activity starts and stops into attach and detach calls on the outer
 * ActivityLifecycleTracker; application resumes are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityEvents implements ActivityListener {
    final ActivityLifecycleTracker outer;

    ActivityEvents(ActivityLifecycleTracker outer) {
        this.outer = outer;
    }

    @Override
    public void onApplicationResumed() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        outer.onActivityAttached(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        outer.onActivityDetached(activity);
    }
}
