/*
 * Task that holds one adapter-view node and calls its refresh when run, so the refresh can be
 * handed to a queue and done later.
 */
package com.apptimize;

class AdapterViewRefreshTask extends BaseTask {
    final AdapterViewController controller;
    final AdapterViewNode adapterViewNode;

    AdapterViewRefreshTask(AdapterViewController controller, AdapterViewNode adapterViewNode) {
        this.controller = controller;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
