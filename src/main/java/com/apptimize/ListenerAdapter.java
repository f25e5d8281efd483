package com.apptimize;

import org.json.JSONObject;

class ListenerAdapter implements SocketListener {
    final ViewTreeTracker tracker;

    ListenerAdapter(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onConfig(JSONObject data) {
        tracker.appContext.handleResponse(data);
    }

    @Override
    public void onDispatch(JSONObject data) {
        tracker.taskRunner.runAsync(new MessageDispatchRunnable(this, data));
    }

    @Override
    public void onEvent(JSONObject data) {
        tracker.reportQueue.enqueue(data);
    }

    @Override
    public void onError(JSONObject data) {
        tracker.scheduleClear();
    }

    @Override
    public void onReceive(JSONObject data) {
        tracker.taskRunner.drainQueue(new ReportTask(this, data));
    }

    @Override
    public void onSync(JSONObject data) {
        tracker.reportQueue.flush();
    }

    @Override
    public void onReady() {
        tracker.scheduleClear();
        tracker.reportQueue.refresh();
    }

    @Override
    public void onReset() {
        tracker.reportQueue.scheduleClear();
    }
}
