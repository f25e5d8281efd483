/*
 * When a hooked call's caller is a View that the factory already tracks, hands a
 * NodeEvaluateRunnable for that tracker to the config's runOnView. Callers that are not Views, or
 * that have no tracker, are ignored.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// Rebuilds the subtree of the view a hooked method ran on.
class NodeEvaluator extends MethodListener {
    final ViewTrackerFactory factory;

    NodeEvaluator(ViewTrackerFactory factory) {
        this.factory = factory;
    }

    @Override
    public void invoke(Method method, Object caller, Object[] args) {
        ViewTracker node = caller instanceof View ? factory.getTracker((View) caller) : null;
        if (node != null) {
            factory.getConfig().runOnView((View) caller, new NodeEvaluateRunnable(this, node));
        }
    }
}
