/*
 * Bundles the store, the entry and the JSON failure for one value that could not be written;
 * toString gives "key: message".
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Reported as {@link EventType#PERSIST_ERROR} when a value cannot be written.
 */
final class PersistError {
    final PersistentStore store;
    final PersistentEntry<?> entry;
    final JSONException error;

    PersistError(PersistentStore store, PersistentEntry<?> entry, JSONException error) {
        this.store = store;
        this.entry = entry;
        this.error = error;
    }

    @Override
    public String toString() {
        return entry.setter.key() + ": " + error.getMessage();
    }
}
