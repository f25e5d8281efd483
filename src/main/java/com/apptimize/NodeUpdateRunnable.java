package com.apptimize;

class NodeUpdateRunnable extends Settings {
    final NodeUpdateHost host;
    final ViewTracker node;

    NodeUpdateRunnable(NodeUpdateHost host, ViewTracker node) {
        this.host = host;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.update();
    }
}
