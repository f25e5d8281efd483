package com.apptimize;

/**
 * Stand-in for the step before the native hook library is loaded (not rebuilt here): there is nothing to prepare.
 */
class LoadPreparer {
    static void prepare(TaskQueue taskQueue) {
    }
}
