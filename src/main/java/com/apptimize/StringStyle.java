package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A String variable value.
public class StringStyle extends VariantState {
    private static final String KEY = "";  // hidden
    private final String value;

    public StringStyle(String name, String value, boolean persistent, RuleSet rules, Logger2 targeting) {
        super(name, persistent, rules, targeting);
        this.value = value;
    }

    @Override
    public String getPayload() {
        return value;
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        super.populateJson(json);
        json.put(KEY, value);
    }

    @Override
    public String getType() {
        return KEY;
    }
}
