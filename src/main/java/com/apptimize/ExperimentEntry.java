/*
 * A results entry ties one variant record to its experiment, a per-entry metrics table and a
 * removed flag that remove() sets. toJson and fromJson round-trip all four parts through indexed
 * keys, with fromJson rebuilding the record through the task queue. Metrics are summed or set by
 * name under the table's own lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A results entry: a variant record, its experiment, and the metrics counted for it.
public class ExperimentEntry {
    /**
     * Index 0 holds the record, 1 the experiment, 2 the metrics object and 3 the removed flag, in
     * both toJson and fromJson.
     */
    private static final String[] KEYS = {"", "", "", ""};  // hidden
    final ActionRecord record;
    final ConfigExtras experiment;
    final Metrics metrics = new Metrics();
    private boolean removed;

    public ExperimentEntry(ActionRecord record, ConfigExtras experiment) {
        this.record = record;
        this.experiment = experiment;
    }

    // The user left the experiment.
    void remove() {
        removed = true;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEYS[0], record.toJson()).put(KEYS[1], experiment.toJson())
                .put(KEYS[2], new JSONObject(metrics.values)).put(KEYS[3], removed);
    }

    static ExperimentEntry fromJson(JSONObject json, TaskQueue taskQueue) throws JSONException {
        ExperimentEntry entry = new ExperimentEntry(ActionRecord.parse(json.getJSONObject(KEYS[0]), taskQueue),
                ConfigExtras.parse(json.getJSONObject(KEYS[1])));
        JSONObject metrics = json.getJSONObject(KEYS[2]);
        for (java.util.Iterator<String> keys = metrics.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Saved totals are restored with set, not add, so they replace any value instead of
            // summing.
            entry.metrics.set(key, metrics.getDouble(key));
        }
        // optBoolean reads a missing flag as false, so an entry saved without it comes back not
        // removed.
        entry.removed = json.optBoolean(KEYS[3]);
        return entry;
    }

    // Named numbers: added up, or set.
    static class Metrics {
        final Map<String, Double> values = new HashMap<String, Double>();

        synchronized void add(String name, double value) {
            Double old = values.get(name);
            // A name not yet present starts at the given value; add("x", 2) then add("x", 3)
            // leaves 5.0.
            values.put(name, old == null ? value : old + value);
        }

        synchronized void set(String name, double value) {
            values.put(name, value);
        }
    }
}
