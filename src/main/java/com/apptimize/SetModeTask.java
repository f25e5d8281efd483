/*
 * When run, enqueues an ApplyModeTask built from this task, which carries the mode flag.
 */
package com.apptimize;

final class SetModeTask extends BaseTask {

    final boolean mode;

    SetModeTask(boolean mode) {
        super();
        this.mode = mode;
    }

    @Override
    public void run() {
        TaskRunner.enqueue(new ApplyModeTask(this));
    }
}
