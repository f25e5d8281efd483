/*
 * Persists UserProvider's flags and attributes as one JSON object holding two nested boolean maps.
 * get builds that object from the provider, set rebuilds the provider's maps from it, and
 * isDefault reports when both are empty. Writes to the provider happen while holding the
 * provider's monitor.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves {@link UserProvider}'s flags and attributes.
 */
final class StoreListener implements ValueSetter<JSONObject> {
    private static final String FLAGS = "flags";
    private static final String ATTRIBUTES = "attributes";
    private final UserProvider provider;

    StoreListener(UserProvider provider) {
        this.provider = provider;
    }

    @Override
    public String key() {
        return StoreListener.class.getSimpleName();
    }

    @Override
    public void set(JSONObject value) throws JSONException {
        Map<String, Boolean> flags = new HashMap<>();
        Map<String, Boolean> attributes = new HashMap<>();
        // A null value resets both maps to empty rather than keeping the old ones.
        if (value != null) {
            // getJSONObject throws if a key is missing, and getBoolean throws on a non-boolean, so
            // a malformed value aborts before the provider is touched.
            read(value.getJSONObject(FLAGS), flags);
            read(value.getJSONObject(ATTRIBUTES), attributes);
        }
        // Both fields are replaced together under the provider's monitor, so readers locking it
        // see a matching pair.
        synchronized (provider) {
            provider.flags = Collections.unmodifiableMap(flags);
            provider.attributes = new Attributes(attributes);
        }
    }

    private static void read(JSONObject json, Map<String, Boolean> out) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, json.getBoolean(key));
        }
    }

    @Override
    public JSONObject get() throws JSONException {
        return new JSONObject()
                .put(FLAGS, new JSONObject(provider.getFlags()))
                .put(ATTRIBUTES, new JSONObject(provider.attributes.toMap()));
    }

    @Override
    public boolean isDefault() {
        // True only when no flag and no attribute is set.
        return provider.getFlags().isEmpty() && provider.attributes.toMap().isEmpty();
    }
}
