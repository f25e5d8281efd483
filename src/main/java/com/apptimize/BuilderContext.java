package com.apptimize;

// The kind of message a builder makes (also named MessageType).
public enum BuilderContext {
    SIMPLE_PAYLOAD, LOGGED_PAYLOAD, FILTER_PAYLOAD, KEYED_PAYLOAD, LONG_VALUE_PAYLOAD, PROPERTY_PAYLOAD,
    REQUEST_PAYLOAD, STRING_FIELD_PAYLOAD, TIMING_PAYLOAD
}
