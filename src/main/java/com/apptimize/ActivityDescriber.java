package com.apptimize;

import android.app.Activity;

/**
 * Activity callback for {@link Listener} that passes the activity on to its tracker.
 */
class ActivityDescriber extends NamedBase {
    final Listener viewTracker;

    ActivityDescriber(Listener viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onActivity(Activity activity) {
        viewTracker.tracker.describeActivity(activity);
    }
}
