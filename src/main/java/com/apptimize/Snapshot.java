package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Results entries: by variant id, the user's own list, and a version.
public class Snapshot {
    private static final String[] KEYS = {"", "", ""};  // hidden
    private final Map<Long, ExperimentEntry> experiments;
    private final List<ExperimentEntry> userExperiments;
    private final long version;

    public Snapshot() {
        this(new HashMap<Long, ExperimentEntry>(), new ArrayList<ExperimentEntry>(), 0);
    }

    public Snapshot(Map<Long, ExperimentEntry> experiments, List<ExperimentEntry> userExperiments, long version) {
        this.experiments = Collections.unmodifiableMap(new HashMap<Long, ExperimentEntry>(experiments));
        this.userExperiments = Collections.unmodifiableList(new ArrayList<ExperimentEntry>(userExperiments));
        this.version = version;
    }

    public Map<Long, ExperimentEntry> getExperiments() {
        return experiments;
    }

    public List<ExperimentEntry> getUserExperiments() {
        return userExperiments;
    }

    public long getVersion() {
        return version;
    }

    JSONObject toJson() throws JSONException {
        JSONObject byId = new JSONObject();
        for (Map.Entry<Long, ExperimentEntry> entry : experiments.entrySet()) {
            byId.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        JSONArray user = new JSONArray();
        for (ExperimentEntry entry : userExperiments) {
            user.put(entry.toJson());
        }
        return new JSONObject().put(KEYS[0], byId).put(KEYS[1], user).put(KEYS[2], version);
    }

    static Snapshot fromJson(JSONObject json, TaskQueue taskQueue) throws JSONException {
        Map<Long, ExperimentEntry> byId = new HashMap<Long, ExperimentEntry>();
        JSONObject byIdJson = json.getJSONObject(KEYS[0]);
        for (java.util.Iterator<String> keys = byIdJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            byId.put(Long.valueOf(key), ExperimentEntry.fromJson(byIdJson.getJSONObject(key), taskQueue));
        }
        List<ExperimentEntry> user = new ArrayList<ExperimentEntry>();
        JSONArray userJson = json.getJSONArray(KEYS[1]);
        for (int i = 0; i < userJson.length(); i++) {
            user.add(ExperimentEntry.fromJson(userJson.getJSONObject(i), taskQueue));
        }
        return new Snapshot(byId, user, json.getLong(KEYS[2]));
    }
}
