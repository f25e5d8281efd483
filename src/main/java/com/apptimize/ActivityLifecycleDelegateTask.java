package com.apptimize;

class ActivityLifecycleDelegateTask extends BaseTask {
    final ActivityLifecycleTracker outer;

    ActivityLifecycleDelegateTask(ActivityLifecycleTracker outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.resumeSession();
    }
}
