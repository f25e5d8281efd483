/*
 * Persists the user experiments and version of SyncManager's snapshot, leaving out the experiment
 * map. get writes a snapshot with an empty experiment map. set merges the saved parts into the
 * manager's snapshot and keeps the manager's current experiments.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user experiments and the version of {@link SyncManager}'s snapshot.
 */
final class SyncHandler implements ValueSetter<JSONObject> {
    private final SyncManager manager;
    private final TaskQueue queue;

    SyncHandler(SyncManager manager, TaskQueue queue) {
        this.manager = manager;
        this.queue = queue;
    }

    @Override
    public String key() {
        return SyncHandler.class.getSimpleName();
    }

    @Override
    public void set(JSONObject value) throws JSONException {
        // A null value restores a default snapshot.
        Snapshot saved = value == null ? new Snapshot() : Snapshot.fromJson(value, queue);
        // The current snapshot is read and replaced under the manager's lock, so a concurrent swap
        // is not lost.
        synchronized (manager) {
            manager.snapshot = new Snapshot(manager.snapshot.getExperiments(), saved.getUserExperiments(), saved.getVersion());
        }
    }

    @Override
    public JSONObject get() throws JSONException {
        Snapshot snapshot = manager.getSnapshot();
        return new Snapshot(Collections.<Long, ExperimentEntry>emptyMap(), snapshot.getUserExperiments(), snapshot.getVersion()).toJson();
    }

    @Override
    public boolean isDefault() {
        Snapshot snapshot = manager.getSnapshot();
        // Also checks the live experiments, which get never writes, so a snapshot with experiments
        // but no user experiments is not default.
        return snapshot.getUserExperiments().isEmpty() && snapshot.getExperiments().isEmpty();
    }
}
