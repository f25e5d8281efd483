package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Rebuilds the last snapshot of a variables-only config from the stored container and value entries.
class SnapshotLoader {
    private static final String[] NAMES = {"", "", ""};  // hidden: preferences file, container key, entries key

    static ExperimentSnapshot load(Context context, TaskQueue taskQueue) {
        SharedPreferences preferences = context.getSharedPreferences(NAMES[0], Context.MODE_PRIVATE);
        String container = preferences.getString(NAMES[1], null);
        if (container == null) {
            return null;
        }
        try {
            Map<String, VariantState> values = new HashMap<String, VariantState>();
            Map<String, Long> ids = new HashMap<String, Long>();
            JSONArray entries = new JSONArray(preferences.getString(NAMES[2], "[]"));
            for (int i = 0; i < entries.length(); i++) {
                ValueBuilder.storeSample(ConfigEntry.parse(entries.getJSONObject(i)), values, ids);
            }
            Container stored = Container.fromJson(new JSONObject(container), taskQueue);
            return new ExperimentSnapshot(stored, values, Collections.<String, VariantState>emptyMap(), ids,
                    new HashSet<Long>(ids.values()), Collections.<String>emptySet(), stored.getConfig().getSegments());
        } catch (JSONException | ConfigException e) {
            Logger.error(ApptimizeCore.CLASS_TAG, NAMES[1], e);
            taskQueue.getHost().report(EventType.PARSE_ERROR, e);
            return null;
        }
    }
}
