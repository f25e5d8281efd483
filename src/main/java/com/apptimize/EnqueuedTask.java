/*
 * Runs the wrapped task directly on the calling thread, with no guard around it.
 */
package com.apptimize;

class EnqueuedTask extends BaseTask {
    final ActivityDispatcher outer;
    final BaseTask task;

    EnqueuedTask(ActivityDispatcher outer, BaseTask task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
