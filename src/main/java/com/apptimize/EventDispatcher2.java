package com.apptimize;

import org.json.JSONObject;

// Hands the payloads of the styles and events a view shows to the event hub.
public class EventDispatcher2 {
    private final ViewTreeTracker tracker;

    public EventDispatcher2(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    public void dispatch(JSONObject payload) {
        tracker.eventHub.track(payload);
    }
}
