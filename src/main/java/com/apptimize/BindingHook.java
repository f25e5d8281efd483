/*
 * Method listener for a bound setter: when the hooked call's receiver is a View that the factory
 * has a tracker for, that tracker records that the app itself set this binding through this
 * method.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// The app called a bound setter: tell the view's tracker.
class BindingHook extends MethodListener {
    final ViewTrackerFactory factory;
    final Binding binding;
    final Method method;

    BindingHook(ViewTrackerFactory factory, Binding binding, Method method) {
        this.factory = factory;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void invoke(Method called, Object caller, Object[] args) {
        ViewTracker node = caller instanceof View ? factory.getTracker((View) caller) : null;
        if (node != null) {
            node.recordOverride(binding, method);
        }
    }
}
