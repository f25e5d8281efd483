/*
 * When a hooked call's caller is a View that the factory already tracks, hands a
 * NodeRefreshRunnable to the config's runOnView. Callers that are not Views, or that have no
 * tracker, are ignored.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// Re-resolves the view a hooked method ran on.
class NodeRefreshHost extends MethodListener {
    final ViewTrackerFactory factory;

    NodeRefreshHost(ViewTrackerFactory factory) {
        this.factory = factory;
    }

    @Override
    public void invoke(Method method, Object caller, Object[] args) {
        ViewTracker node = caller instanceof View ? factory.getTracker((View) caller) : null;
        if (node != null) {
            factory.getConfig().runOnView((View) caller, new NodeRefreshRunnable(this, node));
        }
    }
}
