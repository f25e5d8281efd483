package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Runs the task back on the UI thread once the background queue reaches it.
class DeferredTask extends BaseTask {
    final ActivityDispatcher outer;
    final BaseTask task;

    DeferredTask(ActivityDispatcher outer, BaseTask task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new WrappedTask(outer, task));
    }
}
