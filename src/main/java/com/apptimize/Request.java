package com.apptimize;

import org.json.JSONObject;

// A style applied to a view; its payload is reported when the view shows it.
public class Request {
    private final JSONObject payload;

    Request(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
