/*
 * Position listener that looks up the style listener cached for an event object. If one exists, it
 * schedules a FragmentEventRunnable through the dispatcher and then sends a report.
 */
package com.apptimize;

        class NodeEventListener implements PositionListener {
            final ViewTreeTracker tracker;

            NodeEventListener(ViewTreeTracker tracker) {
                this.tracker = tracker;
            }

            @Override
            public void onPosition(Object event, int position) {
                StyleListener listener = tracker.objectCache.getValue(event);
                // Objects with no cached listener are ignored: no task is scheduled and no report
                // is sent.
                if (listener != null) {
                    tracker.dispatcher.runDeferred(new FragmentEventRunnable(this, event, position, listener));
                    tracker.reportListener.send();
                }
            }
        }
