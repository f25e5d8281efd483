/*
 * Task that calls reload on the stored view-tracker node when run.
 */
package com.apptimize;

class NodeEvaluateRunnable extends BaseTask {
    final NodeEvaluator evaluator;
    final ViewTracker node;

    NodeEvaluateRunnable(NodeEvaluator evaluator, ViewTracker node) {
        this.evaluator = evaluator;
        this.node = node;
    }

    @Override
    public void run() {
        node.reload();
    }
}
