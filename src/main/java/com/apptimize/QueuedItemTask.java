/*
 * Runs one queued item's onActivity for the given activity, with the optional task observer told
 * when it starts and ends.
 */
package com.apptimize;

import android.app.Activity;

class QueuedItemTask extends BaseTask {
    final ActivityDispatcher outer;
    final NamedBase item;
    final Activity activity;

    QueuedItemTask(ActivityDispatcher outer, NamedBase item, Activity activity) {
        this.outer = outer;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (CoreState.taskObserver != null) CoreState.taskObserver.onTaskStart(item);
            item.onActivity(activity);
        } finally {
            if (CoreState.taskObserver != null) CoreState.taskObserver.onTaskEnd();
        }
    }
}
