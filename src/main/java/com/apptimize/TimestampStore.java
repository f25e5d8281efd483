package com.apptimize;

// The saved state of a bridged component.
class TimestampStore {
    final PersistentComponent component;

    TimestampStore(PersistentComponent component) {
        this.component = component;
    }

    void reload() {
        component.load();
    }

    long getChecksum() {
        return component.computeChecksum();
    }
}
