/*
 * Immutable style rule made of two condition lists and the style value they guard, read from and
 * written to JSON under three fixed keys. parse builds the conditions through Condition.fromJson
 * and the style through VariantValue.fromJson, and toJson writes them back under the same keys. It
 * is a leaf element with no children, so visitors reach it only through accept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A style applied when any of its "any" conditions holds, or all its "all" conditions and the config's audience hold.
public class StyleRule implements Element {
    private static final String[] KEYS = {"", "", ""};  // hidden
    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final VariantValue style;

    public StyleRule(List<Condition> anyConditions, List<Condition> allConditions, VariantValue style) {
        // Defensive copies wrapped as unmodifiable, so later changes to the caller's lists do not
        // reach the rule and the getters can return the lists directly.
        this.anyConditions = Collections.unmodifiableList(new ArrayList<Condition>(anyConditions));
        this.allConditions = Collections.unmodifiableList(new ArrayList<Condition>(allConditions));
        this.style = style;
    }

    static StyleRule parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        // Both condition arrays are optional and become empty lists when missing, while the style
        // object is required and getJSONObject throws if it is absent.
        return new StyleRule(conditions(json.optJSONArray(KEYS[0]), taskQueue), conditions(json.optJSONArray(KEYS[1]), taskQueue),
                VariantValue.fromJson(json.getJSONObject(KEYS[2])));
    }

    private static List<Condition> conditions(JSONArray array, TaskQueue taskQueue) throws JSONException {
        List<Condition> conditions = new ArrayList<Condition>();
        // The null check in the loop condition makes a missing array yield an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(Condition.fromJson(array.getJSONObject(i), taskQueue));
        }
        return conditions;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEYS[0], Condition.toJsonArray(anyConditions))
                .put(KEYS[1], Condition.toJsonArray(allConditions)).put(KEYS[2], style.toJson());
    }

    public List<Condition> getAnyConditions() {
        return anyConditions;
    }

    public List<Condition> getAllConditions() {
        return allConditions;
    }

    public VariantValue getVariantValue() {
        return style;
    }

    @Override
    public List<Element> getAllChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        // Double dispatch: selects the visitor's StyleRule overload and returns its result.
        return visitor.visit(this);
    }
}
