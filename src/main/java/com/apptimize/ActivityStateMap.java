/*
 * Table from SessionState ordinal to a case number: RUNNING 1, PAUSING 2, STOPPED 3; any other
 * state stays 0.
 */
package com.apptimize;

class ActivityStateMap {
    static final int[] indexes = new int[ActivityLifecycleTracker.SessionState.values().length];

    static {
        indexes[ActivityLifecycleTracker.SessionState.STOPPED.ordinal()] = 3;
        indexes[ActivityLifecycleTracker.SessionState.PAUSING.ordinal()] = 2;
        indexes[ActivityLifecycleTracker.SessionState.RUNNING.ordinal()] = 1;
    }
}
