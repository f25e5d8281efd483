package com.apptimize;

class ForegroundRefreshTask extends Settings {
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
