/*
 * Wraps one VariantValue as a decoder node. appendStyles adds that value to the caller's list, and
 * populateJson writes the value's toJson form under KEY, the same string getType returns.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A value node holding one style entry.
class ItemNode extends VariantDecoder {
    private static final String KEY = "";  // hidden
    private final VariantValue value;

    ItemNode(VariantValue value, RuleSet rules, TargetingRules targeting) {
        super(rules, targeting);
        this.value = value;
    }

    @Override
    void appendStyles(List<VariantValue> styles) {
        // Appends rather than replaces, so one list can collect the entries of many nodes.
        styles.add(value);
    }

    @Override
    public String getType() {
        return KEY;
    }

    @Override
    protected void populateJson(JSONObject result) throws JSONException {
        result.put(KEY, value.toJson());
    }
}
