/*
 * Captures a dispatcher and an activity so that drainFor for that activity runs later, on
 * whichever thread executes this.
 */
package com.apptimize;

import android.app.Activity;

class DrainRunnable implements Runnable {
    final ActivityDispatcher outer;
    final Activity activity;

    DrainRunnable(ActivityDispatcher outer, Activity activity) {
        this.outer = outer;
        this.activity = activity;
    }

    @Override
    public void run() {
        outer.drainFor(activity);
    }
}
