/*
 * Contract for a keyed event store that tracks pending events, can be committed or cleared, and
 * exports itself as JSON.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventStore {

    void clear();

    void commit();

    String lookup(String key);

    List<JSONObject> pendingEvents();

    int size();

    JSONObject toJson();

}
