/*
 * When run, walks the core's listeners and, for each enrollment listener, has ExperimentSnapshot
 * reconcile the task's from and to snapshots.
 */
package com.apptimize;

// Tells the core's enrollment listeners what changed between two snapshots.
class TransitionNotifyTask extends BaseTask {
    final FromToTransitionTask task;

    TransitionNotifyTask(FromToTransitionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (SessionListener listener : task.core.listeners) {
            if (listener instanceof EnrollmentListener) {
                ExperimentSnapshot.reconcile(task.from, task.to, (EnrollmentListener) listener);
            }
        }
    }
}
