/*
 * Turns activity attach and detach calls into a three-state session (STOPPED, PAUSING, RUNNING)
 * and notifies the callbacks registered through handle. The first activity attached to an empty
 * set starts the session. Detaching the last activity moves a RUNNING session to PAUSING and
 * restarts a 600-unit timer. resumeSession then moves PAUSING to STOPPED and tells every callback
 * through onChange. State changes happen under this object's lock, and callbacks are invoked after
 * the lock is released, so a callback never runs while holding it.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements ActionGate {
    private static final String tag = ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Copy-on-write, so the loops that run outside the lock can iterate safely while handle adds
     * new callbacks.
     */
    private List<ForwardingLifecycleListener> listeners;
    /**
     * Weak keys let activities that are garbage-collected drop out of the set even if they were
     * never detached.
     */
    private Set<Activity> activities;
    /**
     * Built from the task registry around a task that wraps this tracker. scheduleSuspend restarts
     * it each time it enters PAUSING.
     */
    private DelayedRunner timer;
    private SessionState state;
    private final ProcessGuard config;

    public ActivityLifecycleTracker(LifecycleSource lifecycle, TaskQueue taskQueue, ProcessGuard config) {
        this.listeners = new CopyOnWriteArrayList<>();
        this.activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.timer = taskQueue.getRegistry().schedule(new ActivityLifecycleDelegateTask(this));
        this.state = SessionState.STOPPED;
        this.config = config;
        // With a null source no events are subscribed, so the set changes only through direct
        // calls to the attach and detach methods.
        if (lifecycle != null)
            lifecycle.addListener(new ActivityEvents(ActivityLifecycleTracker.this));
    }

    /**
     * Slot 0 is logged when a start hits case 1. Slot 1 is logged when a suspend is refused.
     */
    private static final String[] messages = {"", ""};
    // Decodes the XOR-obfuscated strings.
    static {
        // Each character is XORed with one of five keys chosen by its index mod 5. After the last
        // character, the buffer is turned into an interned String and stored in slot 0.
        char[] data = "".toCharArray();

        for (int i = 0, size = data.length; i < size; i++) {
            char c = data[i];
            switch (i % 5) {
                case  0:
                    c ^= 38;
                    break;
                case  1:
                    c ^= 32;
                    break;
                case  2:
                    c ^= 41;
                    break;
                case  3:
                    c ^= 18;
                    break;
                default:
                    c ^= 39;
                    break;
            }
            data[i] = c;
            if (size <= i + 1) {
                int index = 0;
                String str = new String(data);
                messages[index] = str.intern();
                break;
            }
        }

        // Same five-key pass as above, this time filling slot 1.
        char[] data1 = "".toCharArray();

        for (int i = 0, size = data1.length; i < size; i++) {
            char c = data1[i];
            switch (i % 5) {
                case  0:
                    c ^= 38;
                    break;
                case  1:
                    c ^= 32;
                    break;
                case  2:
                    c ^= 41;
                    break;
                case  3:
                    c ^= 18;
                    break;
                default:
                    c ^= 39;
                    break;
            }
            data1[i] = c;
            if (size <= i + 1) {
                int index = 1;
                String str = new String(data1);
                messages[index] = str.intern();
                break;
            }
        }

    }

    enum SessionState { STOPPED, PAUSING, RUNNING }

    @Override
    public synchronized boolean isReady() {
        // Reports ready only while no session is running or pausing.
        return this.state == SessionState.STOPPED;
    }


    @Override
    public void handle(ActivityCallback callback) {
        // Each call adds a new wrapper, so registering the same callback twice makes it fire
        // twice.
        listeners.add(new ForwardingLifecycleListener(config, callback));
    }

    /**
     * Acts only when the state is PAUSING. It flips the state and notifies all callbacks, and any
     * other state is a no-op.
     */
    final void resumeSession() {
        boolean didResume = false;
        synchronized (this) {
            if (this.state == SessionState.PAUSING) {
                this.state = SessionState.STOPPED;
                didResume = true;
            }
        }
        if (didResume) {
            for (ActivityCallback listener : listeners) {
                listener.onChange();
            }
        }
    }

    private synchronized void scheduleSuspend() {
        // Only RUNNING gets past this test. Asking to suspend a session that is already pausing or
        // stopped logs a warning and leaves the timer alone.
        if (this.state != SessionState.PAUSING && this.state != SessionState.STOPPED) {
            this.state = SessionState.PAUSING;
            this.timer.rescheduleAfter(600L);
        } else
            Logger.w(tag, messages[1]);
    }

    private void dispatchActivityStarted(Activity activity) {
        boolean didStart = false;
        synchronized (this) {
            // The state's ordinal goes through ActivityStateMap.indexes. Case 3 starts the session
            // and notifies the callbacks, case 2 sets RUNNING without notifying, and case 1 only
            // logs.
            switch (ActivityStateMap.indexes[state.ordinal()]) {
                case 3:
                    state = SessionState.RUNNING;
                    didStart = true;
                    break;
                case 2:
                    state = SessionState.RUNNING;
                    break;
                case 1:
                    Logger.w(tag, messages[0]);
                    break;
                default:
                    break;
            }
        }
        if (didStart) {
            for (ActivityCallback listener : this.listeners) {
                listener.onActivityChange(activity);
            }
        }
    }

    final void onActivityAttached(Activity activity) {
        boolean result;
        synchronized (this) {
            // Emptiness is checked before the add. For example, attaching A to an empty set starts
            // a session, while attaching B afterwards does nothing more.
            result = this.activities.isEmpty();
            this.activities.add(activity);
        }
        if (result)
            dispatchActivityStarted(activity);
    }

    final void onActivityDetached(Activity activity) {
        boolean result;
        synchronized (this) {
            // An activity that was never attached, or was already removed, is ignored, so a
            // duplicate detach cannot trigger a second suspend.
            if (!this.activities.contains(activity))
                return;
            this.activities.remove(activity);
            result = this.activities.isEmpty();
        }
        if (result)
            this.scheduleSuspend();
    }
}
