/*
 * Holds bookkeeping for one keyed entry of a CacheStore: a timestamp, a hit count and flags that
 * start at zero, and an array of sections.
 */
package com.apptimize;

/**
 * An entry held by a {@link CacheStore}.
 */
class CacheEntry {

    final CacheStore outer;
    long timestamp;
    int hits;
    CacheSection[] sections;
    String key;
    int flags;

    CacheEntry(CacheStore outer, long timestamp, String key) {
        this.outer = outer;
        this.hits = 0;
        this.flags = 0;
        // The length comes from CacheStore.sectionCount as it stands when the entry is built, and
        // every slot starts null.
        this.sections = new CacheSection[CacheStore.sectionCount];
        this.timestamp = timestamp;
        this.key = key;
    }

    @Override
    public String toString() {
        // For example, timestamp 1000 with no hits or flags gives "1000 0 0".
        return "" + timestamp + " " + hits + " " + flags;
    }
}
