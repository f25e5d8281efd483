package com.apptimize;

// A component's bridge: sends its calls and saved-state checksums to the other processes.
class EventRecorder {
    static RemoteServiceBase client;
    final String uid;

    EventRecorder(String uid) {
        this.uid = uid;
    }

    // The other processes run the method bound to the action, then compare checksums.
    void call(String action, long checksum, Object... args) {
        if (client != null && ExperimentGrouping.replaying.get() == null) {
            client.recordVariable(uid, action, checksum, args);
        }
    }

    // The other processes reload the saved state and compare checksums.
    void publish(long checksum) {
        if (client != null && ExperimentGrouping.replaying.get() == null) {
            client.recordEvent(uid, uid, checksum, new Object[0]);
        }
    }
}
