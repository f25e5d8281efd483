/*
 * Task that applies one captured value to one view through a binding when run, so the view change
 * can be queued and done later.
 */
package com.apptimize;

import android.view.View;

class PropertyApplyRunnable extends BaseTask {
    final ViewNode node;
    final Binding property;
    final View view;
    final Object value;

    PropertyApplyRunnable(ViewNode node, Binding property, View view, Object value) {
        this.node = node;
        this.property = property;
        this.view = view;
        this.value = value;
    }

    @Override
    public void run() {
        property.apply(view, value);
    }
}
