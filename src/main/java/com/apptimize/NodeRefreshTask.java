/*
 * Task that calls refresh on the stored view-tracker node when run.
 */
package com.apptimize;

class NodeRefreshTask extends BaseTask {
    final NodeRefreshHandler handler;
    final ViewTracker node;

    NodeRefreshTask(NodeRefreshHandler handler, ViewTracker node) {
        this.handler = handler;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
