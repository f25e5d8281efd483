/*
 * An interface for writing event batches and string key-value entries, then committing and
 * closing.
 */
package com.apptimize;

import java.util.List;

public interface EventWriter {
    void write(List<BaseMessage> events);

    void put(String key, String value);

    void remove(String key);

    void removeEvents(int count);

    void commit();

    void close();
}
