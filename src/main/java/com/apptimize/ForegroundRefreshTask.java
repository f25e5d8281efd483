/*
 * When run, calls refreshOnForeground on the EventHub it was built with.
 */
package com.apptimize;

class ForegroundRefreshTask extends BaseTask {
    final EventHub hub;

    ForegroundRefreshTask(EventHub hub) {
        super();
        this.hub = hub;
    }

    @Override
    public void run() {
        hub.refreshOnForeground();
    }
}
