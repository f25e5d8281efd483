package com.apptimize;

class PendingRequest {
    final TaskRunner outer;
    DebugFlags request;
    boolean cancelled;

    PendingRequest(TaskRunner outer, DebugFlags request) {
        this.outer = outer;
        this.cancelled = false;
        this.request = request;
    }
}
