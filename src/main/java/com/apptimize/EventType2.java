package com.apptimize;

// Kind of a tracked event; the key is hidden like the code's other strings.
public enum EventType2 {
    EVENT("");

    private final String key;

    EventType2(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
