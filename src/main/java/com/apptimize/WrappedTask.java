package com.apptimize;

class WrappedTask extends Settings {
    final ActivityDispatcher outer;
    final Settings task;

    WrappedTask(ActivityDispatcher outer, Settings task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        outer.runSafely(task);
    }
}
