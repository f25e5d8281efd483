package com.apptimize;

import android.app.Activity;

// Replays the callbacks for the activity already in front when tracking starts.
class ActivityStarter extends BaseTask {
    final AppLifecycleTracker outer;
    final ActivityCallbacks callbacks;
    final Activity activity;

    ActivityStarter(AppLifecycleTracker outer, ActivityCallbacks callbacks, Activity activity) {
        this.outer = outer;
        this.callbacks = callbacks;
        this.activity = activity;
    }

    @Override
    public void run() {
        callbacks.onActivityStarted(activity);
        callbacks.onActivityResumed(activity);
    }
}
