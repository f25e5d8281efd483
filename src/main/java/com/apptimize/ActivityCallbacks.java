/*
 * Bridges Android's lifecycle callbacks to the tracker's listeners: starts and stops are passed on
 * with their activity, and created, paused, saved and destroyed events are ignored. The listener
 * list is read from the tracker on every callback, so listeners added later get events from then
 * on.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Feeds the application's activity callbacks to the tracker's listeners.
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final AppLifecycleTracker tracker;

    ActivityCallbacks(AppLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityListener listener : tracker.listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Fires on every activity resume, including moves between the app's own activities.
        for (ActivityListener listener : tracker.listeners) {
            listener.onApplicationResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityListener listener : tracker.listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
