package com.apptimize;

class PendingRequest {
    final TaskRunner outer;
    Settings request;
    boolean cancelled;

    PendingRequest(TaskRunner outer, Settings request) {
        this.outer = outer;
        this.cancelled = false;
        this.request = request;
    }
}
