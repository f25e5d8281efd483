/*
 * Stores one Integer as the payload of a named variant state. The constructor hands the name,
 * persistence flag and rules to VariantState. populateJson writes the base fields first and then
 * the value under KEY, which getType also returns.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A Integer variable value.
public class IntStyle extends VariantState {
    private static final String KEY = "";  // hidden
    private final Integer value;

    public IntStyle(String name, Integer value, boolean persistent, RuleSet rules, TargetingRules targeting) {
        super(name, persistent, rules, targeting);
        this.value = value;
    }

    @Override
    public Integer getPayload() {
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
