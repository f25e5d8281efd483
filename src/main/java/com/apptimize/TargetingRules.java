/*
 * Holds an immutable list of targeting Conditions parsed from one optional JSON array and written
 * back only when the list is non-empty. DEFAULT is the empty instance shared by configs without
 * rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A config's targeting rule list: RuleSet's twin with one array of Conditions.
public class TargetingRules {
    public static final TargetingRules DEFAULT = new TargetingRules(Collections.<Condition>emptyList());

    // the array's key is hidden like the string tables' texts, so it stays empty
    private static final String KEY = "";

    private final List<Condition> all;

    private TargetingRules(List<Condition> rules) {
        this.all = Collections.unmodifiableList(new ArrayList<Condition>(rules));
    }

    static TargetingRules parse(JSONObject value, TaskQueue taskQueue) throws JSONException {
        List<Condition> rules = new ArrayList<Condition>();
        // A missing array yields an empty rule list rather than an error; a non-object element
        // makes getJSONObject throw.
        JSONArray array = value.optJSONArray(KEY);
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(Condition.fromJson(array.getJSONObject(i), taskQueue));
        }
        return new TargetingRules(rules);
    }

    void writeJson(JSONObject target) throws JSONException {
        // An empty list writes nothing, leaving the key absent, and parse reads an absent key back
        // as an empty list.
        if (!all.isEmpty()) {
            JSONArray array = new JSONArray();
            for (Condition rule : all) {
                array.put(rule.toJson());
            }
            target.put(KEY, array);
        }
    }

    List<Condition> getAll() {
        return all;
    }
}
