/*
 * Routes each SocketListener callback to a part of the ViewTreeTracker. Config goes to
 * imageLoader, dispatch and receive go to dispatcher, and event, sync and reset go to
 * reportListener. Error and ready both call the tracker's scheduleClear.
 */
package com.apptimize;

import org.json.JSONObject;

class ListenerAdapter implements SocketListener {
    final ViewTreeTracker tracker;

    ListenerAdapter(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onConfig(JSONObject data) {
        tracker.imageLoader.handleResponse(data);
    }

    @Override
    public void onDispatch(JSONObject data) {
        // The runnable keeps both this adapter and the payload, and dispatcher runs it
        // asynchronously.
        tracker.dispatcher.runAsync(new MessageDispatchRunnable(this, data));
    }

    @Override
    public void onEvent(JSONObject data) {
        tracker.reportListener.enqueue(data);
    }

    @Override
    public void onError(JSONObject data) {
        // The error payload is ignored, and only the clear is scheduled.
        tracker.scheduleClear();
    }

    @Override
    public void onReceive(JSONObject data) {
        // Unlike onDispatch, this one hands a ReportTask to drainQueue instead of runAsync.
        tracker.dispatcher.drainQueue(new ReportTask(this, data));
    }

    @Override
    public void onSync(JSONObject data) {
        tracker.reportListener.flush();
    }

    @Override
    public void onReady() {
        // The clear is scheduled before the report listener refreshes.
        tracker.scheduleClear();
        tracker.reportListener.refresh();
    }

    @Override
    public void onReset() {
        tracker.reportListener.scheduleClear();
    }
}
