package com.apptimize;

/**
 * Hands out an EventStore reader and an EventWriter, plus a commit operation.
 */
public interface Storage {
    EventStore openReader();

    EventWriter openWriter();

    void commit();
}
