package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Applies the dashboard's overrides to the current activity on the UI queue.
 */
class ReportTask extends NamedBase {
    final ListenerAdapter adapter;
    final JSONObject data;

    ReportTask(ListenerAdapter adapter, JSONObject data) {
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    public void onActivity(Activity activity) {
        adapter.tracker.applyJsonUpdate(activity, data);
    }
}
