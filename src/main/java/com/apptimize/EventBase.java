/*
 * Base of the config's value nodes: parse reads a JSON node into a typed subclass with its rules
 * and targeting. Each node is a leaf with no children.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A value node of the config: a variable's value or a style.
public abstract class EventBase implements Element {
    static boolean flag;
    private static final String NAME_KEY = "", VALUE_KEY = "";  // hidden, as the subclasses' keys

    static String format(String name) {
        // Quotes and escapes the name as a JSON string; for example, ab becomes "ab" with the
        // quotes included.
        return JSONObject.quote(name);
    }

    // The value's JSON type picks the node; the keys are hidden.
    static EventBase parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        RuleSet rules = RuleSet.fromJson(json, taskQueue);
        TargetingRules targeting = TargetingRules.parse(json, taskQueue);
        String name = json.optString(NAME_KEY, null);
        Object value = json.opt(VALUE_KEY);
        // org.json gives Integer for whole numbers that fit an int, so 7 makes an IntStyle, while
        // 7.5 or a larger integer makes a DoubleStyle; every parsed node starts non-persistent.
        if (value instanceof Integer) {
            return new IntStyle(name, (Integer) value, false, rules, targeting);
        }
        if (value instanceof Number) {
            return new DoubleStyle(name, ((Number) value).doubleValue(), false, rules, targeting);
        }
        if (value instanceof JSONObject) {
            return new ItemNode(VariantValue.fromJson((JSONObject) value), rules, targeting);
        }
        // Any other value is kept as its text, so a boolean true becomes the string true; a
        // missing value gives null.
        return new StringValue(name, value == null ? null : value.toString(), false, rules, targeting);
    }

    void appendStyles(List<VariantValue> styles) {
    }

    public abstract JSONObject toJson() throws JSONException;

    @Override
    public List<Element> getAllChildren() {
        return Collections.emptyList();
    }
}
