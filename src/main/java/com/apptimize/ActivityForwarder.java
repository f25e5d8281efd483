/*
 * Adapts the NamedBase activity callback by passing each activity straight to the stored
 * Listener's handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityForwarder extends NamedBase {
    final Listener listener;

    ActivityForwarder(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivity(Activity activity) {
        listener.handleActivity(activity);
    }
}
