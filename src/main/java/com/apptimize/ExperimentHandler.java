/*
 * Persists the experiment part of SyncManager's snapshot under the simple class name as its key.
 * Loading swaps in only the saved experiments and keeps the live user experiments and version;
 * saving writes only the experiments.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the experiment entries of {@link SyncManager}'s snapshot.
 */
final class ExperimentHandler implements ValueSetter<JSONObject> {
    private final SyncManager manager;
    private final TaskQueue queue;

    ExperimentHandler(SyncManager manager, TaskQueue queue) {
        this.manager = manager;
        this.queue = queue;
    }

    @Override
    public String key() {
        return ExperimentHandler.class.getSimpleName();
    }

    @Override
    public void set(JSONObject value) throws JSONException {
        // A null stored value loads as an empty Snapshot, which clears the experiments.
        Snapshot saved = value == null ? new Snapshot() : Snapshot.fromJson(value, queue);
        synchronized (manager) {
            // Built under the manager's lock, so the user experiments and version read here stay
            // paired with the new experiments.
            manager.snapshot = new Snapshot(saved.getExperiments(), manager.snapshot.getUserExperiments(), manager.snapshot.getVersion());
        }
    }

    @Override
    public JSONObject get() throws JSONException {
        // User experiments are left out as an empty list and the version is -1, since set ignores
        // both.
        return new Snapshot(manager.getSnapshot().getExperiments(), Collections.<ExperimentEntry>emptyList(), -1).toJson();
    }

    @Override
    public boolean isDefault() {
        // Counts as default whenever the experiment list is empty.
        return manager.getSnapshot().getExperiments().isEmpty();
    }
}
