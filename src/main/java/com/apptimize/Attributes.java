/*
 * Immutable map from name to flag. The constructor copies the given map, so later changes to it
 * don't show, and contains tests only for the key, even when its value is false.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user attributes: ids of the rules whose results were accepted.
 */
public class Attributes {
    private final Map<String, Boolean> values;

    public Attributes() {
        this(Collections.<String, Boolean>emptyMap());
    }

    public Attributes(Map<String, Boolean> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Map<String, Boolean> toMap() {
        return values;
    }

    public boolean contains(String name) {
        return values.containsKey(name);
    }
}
