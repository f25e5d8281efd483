/*
 * Task that calls refresh on the stored view-tracker node when run.
 */
package com.apptimize;

class NodeRefreshRunnable extends BaseTask {
    final NodeRefreshHost host;
    final ViewTracker node;

    NodeRefreshRunnable(NodeRefreshHost host, ViewTracker node) {
        this.host = host;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
