package com.apptimize;

import android.app.Activity;

/**
 * Activity callback for {@link ViewTracker2} that passes the activity on to its tracker.
 */
class ActivityForwarder2 extends NamedBase {
    final ViewTracker2 viewTracker;

    ActivityForwarder2(ViewTracker2 viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onActivity(Activity activity) {
        viewTracker.tracker.describeActivity(activity);
    }
}
