package com.apptimize;

/**
 * One thread's count of running hooked calls.
 */
class CallState {
    int depth = 0;

    CallState(Object unused) {
    }
}
