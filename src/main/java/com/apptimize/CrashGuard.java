/*
 * Runs a task through EventDispatcher.dispatch under the given tag, so any throwable is logged
 * instead of thrown.
 */
package com.apptimize;

class CrashGuard {
    static void run(GuardMode mode, Runnable task, String tag) {
        EventDispatcher.dispatch(tag, task);
    }
}
