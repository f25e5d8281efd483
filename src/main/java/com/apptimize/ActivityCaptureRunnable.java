/*
 * Task that, when run, passes the stored activity to the listener's captureActivity, so the
 * capture happens on whichever thread runs the task.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCaptureRunnable extends BaseTask {
    final Listener listener;
    final Activity activity;

    ActivityCaptureRunnable(Listener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.listener.captureActivity(this.activity);
    }
}
