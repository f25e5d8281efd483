/*
 * Runs the wrapped task through the dispatcher's runSafely instead of calling it directly.
 */
package com.apptimize;

class WrappedTask extends BaseTask {
    final ActivityDispatcher outer;
    final BaseTask task;

    WrappedTask(ActivityDispatcher outer, BaseTask task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        outer.runSafely(task);
    }
}
