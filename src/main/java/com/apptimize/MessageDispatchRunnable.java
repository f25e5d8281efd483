/*
 * Task that passes a stored JSON message to the adapter's tracker through applyJson, so the apply
 * runs on whichever thread executes the task.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageDispatchRunnable extends BaseTask {
    final ListenerAdapter adapter;
    final JSONObject message;

    MessageDispatchRunnable(ListenerAdapter adapter, JSONObject message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void run() {
        this.adapter.tracker.applyJson(this.message);
    }
}
