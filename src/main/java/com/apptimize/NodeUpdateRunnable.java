/*
 * Task that calls updateChildren on the stored view-tracker node when run.
 */
package com.apptimize;

class NodeUpdateRunnable extends BaseTask {
    final ViewGroupHookListener host;
    final ViewTracker node;

    NodeUpdateRunnable(ViewGroupHookListener host, ViewTracker node) {
        this.host = host;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.updateChildren();
    }
}
