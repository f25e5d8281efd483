package com.apptimize;

import org.json.JSONException;

/**
 * One value saved by a {@link PersistentStore} under its key.
 */
interface ValueSetter<T> {
    String key();

    void set(T value) throws JSONException;

    T get() throws JSONException;

    boolean isDefault();
}
