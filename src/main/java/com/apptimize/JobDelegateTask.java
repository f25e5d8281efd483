/*
 * Adapts a Task to BaseTask: run just calls the wrapped task's execute.
 */
package com.apptimize;

class JobDelegateTask extends BaseTask {
    final Task task;

    JobDelegateTask(Task job) {
        super();
        task = job;
    }

    @Override
    public void run() {
        task.execute();
    }
}
