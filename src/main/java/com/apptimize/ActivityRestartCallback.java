/*
 * Activity callback that hands each activity, together with its stored Listener, to the static
 * Listener.callStartCapture method.
 */
package com.apptimize;

import android.app.Activity;

class ActivityRestartCallback extends NamedBase {
    final Listener listener;

    ActivityRestartCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivity(Activity activity) {
        Listener.callStartCapture(listener, activity);
    }
}
