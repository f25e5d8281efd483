/*
 * Task that holds one adapter-view node and calls its refresh when run, so the refresh can be
 * queued and done later.
 */
package com.apptimize;

class AdapterViewRefreshRunnable extends BaseTask {
    final AdapterViewHandler handler;
    final AdapterViewNode adapterViewNode;

    AdapterViewRefreshRunnable(AdapterViewHandler handler, AdapterViewNode adapterViewNode) {
        this.handler = handler;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
