/*
 * Reads SetModeTask's mode when it runs. If setup never ran, or disable() has cleared the instance
 * by then, it logs and drops the change.
 */
package com.apptimize;

// Applies the offline mode on the library thread.
final class ApplyModeTask extends BaseTask {
    final SetModeTask outer;

    ApplyModeTask(SetModeTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (Apptimize.instance == null) {
            Logger.error(Apptimize.TAG, Apptimize.NOT_SET_UP);
            return;
        }
        Apptimize.instance.setOffline(outer.mode);
    }
}
