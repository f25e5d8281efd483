/*
 * Installs an accessibility delegate on a view so that clicks and long clicks, reported as
 * accessibility events, fire the ViewNode's primary or secondary entries. The wrapper forwards
 * each call it overrides to the delegate the view already had, so the app's accessibility behavior
 * is kept. Running the task again does not stack wrappers, because an existing AppDelegate is
 * first unwrapped to its inner delegate.
 */
package com.apptimize;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

// Fires the node's event entries when the view is clicked (primary) or long-clicked (secondary).
class ClickDelegateTask extends BaseTask {
    final ViewNode node;
    final View view;

    ClickDelegateTask(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        View.AccessibilityDelegate current = view.getAccessibilityDelegate();
        // Because a previous AppDelegate is unwrapped, repeated runs replace the wrapper instead
        // of nesting it, so each click fires the entries once rather than once per run.
        view.setAccessibilityDelegate(new AppDelegate(current instanceof AppDelegate ? ((AppDelegate) current).app : current) {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // The wrapped delegate sends the event first; only then are the node's entries
                // fired, so the app's own handling comes before them.
                super.sendAccessibilityEvent(host, eventType);
                // Other event types, such as focus or scroll, only pass through.
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    node.firePrimaryEntries();
                } else if (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
                    node.fireSecondaryEntries();
                }
            }
        });
    }

    // Keeps the view's own delegate (the app's, else a default one): every call is passed on to it.
    static class AppDelegate extends View.AccessibilityDelegate {
        /**
         * The inner delegate; the task reads it when it unwraps an earlier wrapper.
         */
        final View.AccessibilityDelegate app;

        AppDelegate(View.AccessibilityDelegate app) {
            // A null app delegate is replaced by a plain View.AccessibilityDelegate, which gives
            // the platform's default handling, so forwarding never reaches null.
            this.app = app != null ? app : new View.AccessibilityDelegate();
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            app.sendAccessibilityEvent(host, eventType);
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            return app.performAccessibilityAction(host, action, args);
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            app.sendAccessibilityEventUnchecked(host, event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            return app.dispatchPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            app.onPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            app.onInitializeAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            app.onInitializeAccessibilityNodeInfo(host, info);
        }

        @Override
        public void addExtraDataToAccessibilityNodeInfo(View host, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
            app.addExtraDataToAccessibilityNodeInfo(host, info, extraDataKey, arguments);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return app.onRequestSendAccessibilityEvent(host, child, event);
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            return app.getAccessibilityNodeProvider(host);
        }
    }
}
