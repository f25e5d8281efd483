/*
 * Holds the attached activity and a FIFO of pending items; every method runs under the queue's own
 * lock.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;

// The current activity and the items waiting to run with it.
class CurrentActivityQueue {
    final ActivityDispatcher outer;
    private final LinkedList<NamedBase> items = new LinkedList<>();
    private Activity activity;

    CurrentActivityQueue(ActivityDispatcher outer, Object unused) {
        this.outer = outer;
    }

    synchronized Activity getActivity() {
        return activity;
    }

    synchronized void add(NamedBase item) {
        items.add(item);
    }

    synchronized NamedBase poll(Activity current) {
        // Compared by identity: items go only to the attached activity, any other caller gets
        // null, and the queue is left as it was.
        return current == activity ? items.poll() : null;
    }

    synchronized void attach(Activity current) {
        activity = current;
    }

    synchronized void detach(Activity current) {
        // Only the attached instance can clear the field, so a late detach from an older activity
        // cannot drop a newer one.
        if (activity == current) {
            activity = null;
        }
    }
}
