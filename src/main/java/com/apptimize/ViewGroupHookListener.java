package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// A child was added to or removed from a tracked view group: re-collect its children.
class ViewGroupHookListener extends MethodListener {
    final ViewGroupHooks hooks;

    ViewGroupHookListener(ViewGroupHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    public void invoke(Method method, Object caller, Object[] args) {
        ViewTracker node = hooks.factory.getTracker((View) caller);
        if (node != null) {
            hooks.dispatcher.runOnView((View) caller, new NodeUpdateRunnable(this, node));
        }
    }
}
