/*
 * Wraps a list of feature flags, parsed from and written back to a single JSON array field through
 * FeatureFlag's list helpers.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// A config's group of rollout slices (feature flags) outside the experiments.
public class VariantConfig extends ConfigElement {
    private static final String KEY = "";  // hidden
    private final List<FeatureFlag> flags;

    public VariantConfig(List<FeatureFlag> flags) {
        super(flags);
        this.flags = flags;
    }

    static VariantConfig parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        // getJSONArray throws JSONException when the field is missing or not an array.
        return new VariantConfig(FeatureFlag.parseList(json.getJSONArray(KEY), taskQueue));
    }

    JSONObject toJson() throws JSONException {
        // Builds a new object that holds only that one field.
        return new JSONObject().put(KEY, FeatureFlag.toJsonList(flags));
    }
}
