package com.apptimize;

class ActivityLifecycleDelegateTask extends Settings {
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
