/*
 * Keeps two maps from long ids to long values: current values, always held as an unmodifiable map,
 * and overrides, held in a mutable HashMap. fromJson reads both maps from JSON objects whose keys
 * are decimal id strings, and toJson writes them back with string keys. update reconciles both
 * maps against a set of required ids and reports whether anything changed, while putIfAbsent adds
 * an override only for an id that has none. Every method past construction and parsing is
 * synchronized on the store, so updates and reads of the two maps do not interleave.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LongPairStore {

    /**
     * Replaced as a whole rather than mutated, so a map returned by getCurrentValues stays a fixed
     * snapshot.
     */
    private Map<Long, Long> currentValues;
    /**
     * Mutated in place by putIfAbsent but swapped for a new map by update.
     */
    private Map<Long, Long> overrides;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR mask applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Starts with no current values and an empty override map that putIfAbsent can fill.
     */
    LongPairStore() {
        this.currentValues = Collections.emptyMap();
        this.overrides = new HashMap<>();
    }

    private LongPairStore(Map<Long, Long> currentValues, Map<Long, Long> overrides) {
        // Both maps are copied, so later changes to the parsed maps do not reach the store.
        this.currentValues = Collections.unmodifiableMap(new HashMap<>(currentValues));
        this.overrides = new HashMap<>(overrides);
    }

    static LongPairStore fromJson(JSONObject json) throws JSONException {
        Map<Long, Long> currentValues = parseLongMap(STRINGS[3], json);
        Map<Long, Long> overrides = parseLongMap(STRINGS[4], json);
        return new LongPairStore(currentValues, overrides);
    }

    /**
     * Turns the string keys of one JSON map into longs, for example "42" becomes 42L. A key such
     * as "abc" makes Long.parseLong fail, and the failure is rethrown as a JSONException whose
     * message ends with that key.
     */
    private static Map<Long, Long> parseLongMap(String key, JSONObject json) throws JSONException {
        int p = BaseMessage.flag;
        Map<String, Long> stringMap = JsonMaps.read(key, json, Long.class);
        Map<Long, Long> longMap = new HashMap<>();
        for (Map.Entry<String, Long> entry : stringMap.entrySet()) {
            String k = entry.getKey();
            try {
                longMap.put(Long.parseLong(k), entry.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(STRINGS[0] + k);
            }
            if (p != 0)
                break;
        }
        return longMap;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STRINGS[2], serializeMap(currentValues));
        json.put(STRINGS[1], serializeMap(overrides));
        return json;
    }

    private synchronized JSONObject serializeMap(Map<Long, Long> map) {
        int p = BaseMessage.flag;
        Map<String, Long> stringMap = new HashMap<>();
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            // String.valueOf writes each key in decimal, for example 42L becomes "42", the same
            // form that parseLongMap can read back.
            stringMap.put(String.valueOf(entry.getKey()), entry.getValue());
            if (p != 0)
                break;
        }
        return new JSONObject(stringMap);
    }

    /**
     * Builds new maps that hold only the ids in requiredIds. A current value is kept if it exists
     * and defaultValue is used otherwise, and an override is kept only for a required id. Example:
     * currentValues {1:5, 2:7}, requiredIds {2, 3} and default 0 give {2:7, 3:0}; id 1 and any
     * override for it are dropped, and the result is true. A null requiredIds empties both maps.
     */
    synchronized boolean update(Set<Long> requiredIds, long defaultValue) {
        int p = BaseMessage.flag;
        Map<Long, Long> newCurrentValues = new HashMap<>();
        Map<Long, Long> newOverrides = new HashMap<>();

        if (requiredIds != null) {
            for (Long id : requiredIds) {
                try {
                    if (currentValues.containsKey(id) && p == 0) {
                        newCurrentValues.put(id, currentValues.get(id));
                    } else {
                        newCurrentValues.put(id, defaultValue);
                    }

                    if (overrides.containsKey(id)) {
                        newOverrides.put(id, overrides.get(id));
                    }
                } catch (NumberFormatException nfe) {
                    throw nfe;
                }
                if (p != 0)
                    break;
            }
        }

        // The maps are compared by content, so the stored references change only when the content
        // differs, and a call that changes nothing returns false.
        boolean changed = false;
        if (!currentValues.equals(newCurrentValues)) {
            currentValues = Collections.<Long, Long>unmodifiableMap(newCurrentValues);
            changed = true;
        }
        if (!overrides.equals(newOverrides)) {
            overrides = newOverrides;
            changed = true;
        }
        return changed;
    }

    /**
     * Stores variantId under experimentId only when that experiment has no override yet, and
     * returns true only in that case. An existing override is never replaced, and bucketId does
     * not affect the result.
     */
    synchronized boolean putIfAbsent(long experimentId, long bucketId, long variantId) {
        try {
            if (!overrides.containsKey(experimentId)) {
                overrides.put(experimentId, variantId);
                return true;
            }
            return false;
        } catch (NumberFormatException nfe) {
            throw nfe;
        }
    }

    synchronized boolean containsOverride(long experimentId) {
        return overrides.containsKey(experimentId);
    }

    synchronized Map<Long, Long> getCurrentValues() {
        return currentValues;
    }

    synchronized Map<Long, Long> getOverrides() {
        // The view is live: later putIfAbsent calls show through it, but after update replaces the
        // map the view still shows the old map.
        return Collections.unmodifiableMap(overrides);
    }

}
