package com.apptimize;

class ForegroundRefreshTask extends BaseTask {
    final EventHub outer_f;

    ForegroundRefreshTask(EventHub hub) {
        super();
        outer_f = hub;
    }

    @Override
    public void run() {
        outer_f.refreshOnForeground();
    }
}
