package com.apptimize;

// Kind of a tracked event; the key is hidden like the code's other strings.
public enum TrackedEventType {
    EVENT("");

    private final String key;

    TrackedEventType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
