package com.apptimize;

// Diagnostic kinds reported to TaskHost.
public enum EventType {
    PARSE_ERROR, PERSIST_ERROR, JSON_ERROR, DEVICE_SUPPORTED, D, LIST_TRACKER_ON_CONTAINER
}
