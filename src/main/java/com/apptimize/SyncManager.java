/*
 * Keeps the local experiment snapshot and its version, persists it through a store, and publishes
 * a checksum of its JSON after changes. applySnapshot, removeExperiment and the two metric methods
 * run under the object lock, return early once stop has been called, and replace the snapshot with
 * a new one. updateSnapshot takes work from other threads and routes it back to the scheduler
 * thread, either by re-parsing the data there or by handing it to the sender. Event recording and
 * sending go through objects built in the constructor that bind named methods of this class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Tracks the local experiment snapshot and its version.
 */
public class SyncManager implements PersistentComponent {
    static final String logTag = SyncManager.class.getSimpleName();

    /**
     * Set by stop and checked by the mutators so they ignore calls after shutdown; volatile so
     * that reads see the update.
     */
    private volatile boolean stopped = false;

    Snapshot snapshot = new Snapshot();
    /**
     * Version of the last snapshot accepted by applySnapshot, kept apart from the local snapshot's
     * own version and used to reject anything that is not strictly newer.
     */
    long snapshotVersion = -1; // -1 == no snapshot yet

    private EventRecorder eventRecorder;
    private LocalLoader serverSender;

    private final PersistentStore store;

    private TaskQueue sdkContext;

    /**
     * The three handlers are registered with the store before load runs at the end, so loadAll
     * finds every handler in place.
     */
    public SyncManager(AppContext environment, TaskQueue context) {
        this.sdkContext = context;
        store = new PersistentStore(this, environment, sdkContext);
        store.register(PersistentStore.objectCodec, new SyncHandler(this, sdkContext));
        store.register(PersistentStore.longCodec, new ResetHandler(this));
        store.register(PersistentStore.objectCodec, new ExperimentHandler(this, sdkContext));

        // A missing method is logged rather than rethrown, so construction still goes on to load
        // persisted state.
        try {
            eventRecorder = new Chain(this)
                    .bind(strings[6], ApptimizeCore.declaredMethod(SyncManager.class, long.class))
                    .bind(strings[5], ApptimizeCore.declaredMethod(SyncManager.class, String.class, double.class))
                    .bind(strings[4], ApptimizeCore.declaredMethod(SyncManager.class, String.class, double.class))
                    .build(context.getScheduler());

            serverSender = new FileLoader(this)
                    .bind(strings[3], ApptimizeCore.declaredMethod(SyncManager.class, Map.class))
                    .build(context.getScheduler());
        } catch (NoSuchMethodException e) {
            Logger.severe(logTag, strings[7], e);
        }

        load();
    }

    @Override
    public long computeChecksum() {
        try {
            return Codec.hash(JsonMaps.toMap(snapshot.toJson()));
        } catch (JSONException e) {
            Logger.error(logTag, strings[20], e);
            sdkContext.getHost().reportError(EventType.JSON_ERROR, e);
            return 0L;
        }
    }

    @Override
    public void load() {
        store.loadAll();
    }

    @Override
    public void onPause() {
        // Checks that the caller is on the scheduler thread before asking the store to flush.
        sdkContext.getScheduler().checkThread();
        store.requestFlush();
    }

    @Override
    public void onSaved() {
        sdkContext.getScheduler().checkThread();
        // Once the store reports a save, the checksum of the saved state is published.
        eventRecorder.publish(computeChecksum());
    }

    public synchronized void stop() {
        stopped = true;
        // Synchronized with the mutators, so once stop returns, none of them gets past its stopped
        // check.
        store.disable();
    }

    protected synchronized Snapshot getSnapshot() {
        return snapshot;
    }

    protected synchronized long getSnapshotVersion() {
        return snapshotVersion;
    }

    protected synchronized void applySnapshot(Snapshot snapshot) {
        if (stopped) {
            return;
        }

        sdkContext.getScheduler().checkThread();

        // A negative incoming version throws instead of being compared with the stored one.
        if (snapshot.getVersion() < 0) {
            throw new IllegalStateException(strings[14]);
        }

        // Only a strictly newer version goes on: with snapshotVersion 5, an incoming 3 is logged
        // and dropped, 5 is dropped as a duplicate, and 6 proceeds.
        if (snapshot.getVersion() < snapshotVersion) {
            Logger.info(logTag, strings[13]);
            return;
        } else if (snapshot.getVersion() == snapshotVersion) {
            Logger.debug(logTag, strings[12]);
            return;
        }

        snapshotVersion = snapshot.getVersion();

        // IDs of the incoming user experiments, used to find the local entries that the incoming
        // snapshot now covers.
        HashSet<Long> snapshotExperimentIds = new HashSet<Long>();
        for (ExperimentEntry entry : snapshot.getUserExperiments()) {
            snapshotExperimentIds.add(entry.experiment.getId());
        }

        // Becomes true when any local user experiment shares an ID with the incoming snapshot;
        // with no overlap, the local snapshot is left as it is.
        boolean concurrentOperationOcurred = false;

        // keep only the local entries that the applied snapshot does not contain
        List<ExperimentEntry> retained = new ArrayList<ExperimentEntry>();
        for (ExperimentEntry experimentEntry : this.snapshot.getUserExperiments()) {
            if (snapshotExperimentIds.contains(experimentEntry.experiment.getId())) {
                concurrentOperationOcurred = true;
                continue;
            }

            retained.add(experimentEntry);
        }

        if (concurrentOperationOcurred) {
            // If the local version equals the incoming one, the snapshot is rebuilt only when
            // pruning changed the list, and its version rises by 1 unless nothing was retained.
            // For example, with local and incoming both at 7 and one of two entries overlapping,
            // the version becomes 8; if both entries overlap, it stays 7. Otherwise the local
            // version always rises by 1.
            if (this.snapshot.getVersion() == snapshot.getVersion()) {
                final boolean experimentsChanged = !retained.equals(this.snapshot.getUserExperiments());
                if (experimentsChanged) {
                    final long version = this.snapshot.getVersion() + (retained.isEmpty() ? 0 : 1);
                    this.snapshot = new Snapshot(this.snapshot.getExperiments(), retained, version);
                }
            } else {
                this.snapshot = new Snapshot(this.snapshot.getExperiments(), retained, this.snapshot.getVersion() + 1);
            }
        }

        // The incoming snapshot itself is not stored here; the published checksum is that of the
        // local snapshot after pruning.
        eventRecorder.publish(computeChecksum());
    }

    protected synchronized void removeExperiment(long experimentId) {
        DebugTrace.traceArgument(strings[17], experimentId);

        if (stopped) {
            return;
        }

        // Looks the ID up in the experiments map; an unknown ID is a no-op, with no version bump
        // and no event.
        ExperimentEntry experimentEntry = this.snapshot.getExperiments().get(experimentId);

        DebugTrace.traceResult(strings[18], experimentEntry);

        if (experimentEntry == null) {
            return;
        }

        // The entry is removed, the version is bumped, and then the removal is recorded with the
        // new checksum and the ID.
        experimentEntry.remove();
        incrementVersion();

        eventRecorder.call(strings[19], computeChecksum(), experimentId);
    }

    protected synchronized void addDoubleValue(String recordName, double value) {
        if (stopped) {
            return;
        }

        // Passes the value to metrics.add on every experiment entry; a single version bump and a
        // single event then cover the whole batch.
        for (ExperimentEntry experimentEntry : snapshot.getExperiments().values()) {
            Logger.verbose(logTag, strings[2] + experimentEntry.experiment.getName() + strings[1]);
            experimentEntry.metrics.add(recordName, value);
        }

        incrementVersion();

        eventRecorder.call(strings[0], computeChecksum(), recordName, value);
    }

    protected synchronized void setDoubleValue(String recordName, double value) {
        if (stopped) {
            return;
        }

        // Same flow as addDoubleValue, except that each entry's metrics.set receives the value.
        for (ExperimentEntry experimentEntry : snapshot.getExperiments().values()) {
            Logger.verbose(logTag, strings[11] + experimentEntry.experiment.getName() + strings[10]);
            experimentEntry.metrics.set(recordName, value);
        }

        incrementVersion();

        eventRecorder.call(strings[9], computeChecksum(), recordName, value);
    }

    /**
     * Passes the current map and list into a new snapshot whose version is one higher, for example
     * 4 becomes 5.
     */
    private synchronized void incrementVersion() {
        snapshot = new Snapshot(snapshot.getExperiments(), snapshot.getUserExperiments(), snapshot.getVersion() + 1);
    }

    /**
     * A null argument keeps the current experiments map or user list.
     */
    protected synchronized void updateSnapshot(Map<Long, ExperimentEntry> experimentMap, List<ExperimentEntry> userExperiments) {
        if (experimentMap == null) {
            experimentMap = snapshot.getExperiments();
        }

        if (userExperiments == null) {
            userExperiments = snapshot.getUserExperiments();
        }

        // Off the scheduler thread the snapshot is not changed here. A copy with version -1 is
        // turned into a JSON map and passed to parseSnapshot, which sends it on, and a JSON error
        // is reported instead.
        if (!sdkContext.getScheduler().isCurrentThread()) {
            try {
                Snapshot copy = new Snapshot(experimentMap, userExperiments, -1);

                parseSnapshot(JsonMaps.toMap(copy.toJson()));
            } catch (JSONException e) {
                Logger.debug(logTag, strings[8]);
                sdkContext.getHost().reportError(EventType.JSON_ERROR, e);
            }
            return;
        }


        // On the scheduler thread the new snapshot takes the current version plus one, and a flush
        // is then requested.
        long version = snapshot.getVersion() + 1;
        this.snapshot = new Snapshot(experimentMap, userExperiments, version);

        if (sdkContext.getScheduler().isCurrentThread()) {
            store.requestFlush();
        }
    }

    private synchronized void parseSnapshot(Map<Object, Object> settings) {
        // On the scheduler thread the map is parsed back into a Snapshot and applied through
        // updateSnapshot; a parse error is reported and nothing changes.
        if (sdkContext.getScheduler().isCurrentThread()) {
            try {
                Snapshot returned = Snapshot.fromJson(JsonMaps.fromMap(settings), sdkContext);
                updateSnapshot(returned.getExperiments(), returned.getUserExperiments());
                return;
            } catch (JSONException e) {
                Logger.debug(logTag, strings[15]);
                sdkContext.getHost().reportError(EventType.JSON_ERROR, e);
                return;
            }
        }

        // Any other thread hands the map to serverSender, whose target method was bound in the
        // constructor.
        serverSender.send(strings[16], settings);
    }

    private static final String[] strings = new String[21];

    static {
        // Fills strings by XORing each character with one of five keys chosen by its position
        // modulo 5 and then interning it; the order of the entries matters because the methods
        // above refer to them by index.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; ++position) {
                switch (position % 5) {
                    case 0: chars[position] ^= (char) 48; break;
                    case 1: chars[position] ^= (char) 3; break;
                    case 2: chars[position] ^= (char) 121; break;
                    case 3: chars[position] ^= (char) 94; break;
                    default: chars[position] ^= (char) 82; break;
                }
            }
            strings[index] = new String(chars).intern();
        }
    }
}
