package com.apptimize;

class EnqueuedTask extends Settings {
    final ActivityDispatcher outer;
    final Settings task;

    EnqueuedTask(ActivityDispatcher outer, Settings task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
