package com.apptimize;

class ForegroundRefreshTask extends Settings {
    final EventHub outer_f;

    ForegroundRefreshTask(EventHub refreshSystem) {
        super();
        outer_f = refreshSystem;
    }

    @Override
    public void run() {
        outer_f.refreshOnForeground();
    }
}
