/*
 * Sets the delayed runner's scheduled flag while holding runner.lock, then runs the runner's task
 * after the lock is released.
 */
package com.apptimize;

class FlagAndRunTask extends BaseTask {
    final DelayedRunner runner;

    FlagAndRunTask(DelayedRunner delayedRunner) {
        runner = delayedRunner;
    }

    @Override
    public void run() {
        synchronized (runner.lock) {
            runner.scheduled = true;
        }
        runner.task.run();
    }
}
