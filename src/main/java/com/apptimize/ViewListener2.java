package com.apptimize;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

// Fires the node's event entries when the view is clicked (primary) or long-clicked (secondary).
class ViewListener2 extends Settings {
    final ViewNode node;
    final View view;

    ViewListener2(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    node.firePrimaryEntries();
                } else if (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
                    node.fireSecondaryEntries();
                }
            }
        });
    }
}
