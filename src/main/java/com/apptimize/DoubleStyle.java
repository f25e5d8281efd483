/*
 * A variable node carrying a Double payload; to JSON it writes the base fields first and then its
 * value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A Double variable value.
public class DoubleStyle extends VariantState {
    private static final String KEY = "";  // hidden
    private final Double value;

    public DoubleStyle(String name, Double value, boolean persistent, RuleSet rules, TargetingRules targeting) {
        super(name, persistent, rules, targeting);
        this.value = value;
    }

    @Override
    public Double getPayload() {
        return value;
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        super.populateJson(json);
        // The same key names both the value field and, through getType, the node's type.
        json.put(KEY, value);
    }

    @Override
    public String getType() {
        return KEY;
    }
}
