/*
 * Immutable id and name pair, read from JSON and written back to it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The experiment a config entry belongs to.
public class ConfigExtras {
    private static final String[] KEYS = {"", ""};  // hidden
    private final long id;
    private final String name;

    public ConfigExtras(long id, String name) {
        this.id = id;
        this.name = name;
    }

    static ConfigExtras parse(JSONObject json) throws JSONException {
        // The id is required, since getLong throws JSONException when it is missing or not a
        // number; a missing name gives null.
        return new ConfigExtras(json.getLong(KEYS[0]), json.optString(KEYS[1], null));
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put with a null name removes that key, so parse later reads the name back as
        // null.
        return new JSONObject().put(KEYS[0], id).put(KEYS[1], name);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
