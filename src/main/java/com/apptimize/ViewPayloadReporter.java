package com.apptimize;

import org.json.JSONObject;

// Reports the payloads of the styles and events a view shows (EventHub has no tracking member: they go
// to the dashboard channel).
public class ViewPayloadReporter {
    private final ViewTreeTracker tracker;

    public ViewPayloadReporter(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    public void dispatch(JSONObject payload) {
        tracker.reportListener.sendMessage(payload);
    }
}
