package com.apptimize;

import org.json.JSONObject;

// An event of a view (its type) with the style that names it.
public class ViewEntry {
    private final String type;
    private final JSONObject payload;

    ViewEntry(String type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
