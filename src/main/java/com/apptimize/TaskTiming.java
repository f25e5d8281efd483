/*
 * Holds a tag, a request record and a timestamp, tied to the core state that owns them.
 */
package com.apptimize;

class TaskTiming {
    String tag;
    RequestRecord request;
    long timestamp;

    final CoreState outer;

    TaskTiming(CoreState outer) { this.outer = outer; }
}
