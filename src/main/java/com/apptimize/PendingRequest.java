package com.apptimize;

/**
 * Pairs a BaseTask with a cancellation flag that starts false, alongside its owning TaskRunner.
 */
class PendingRequest {
    final TaskRunner outer;
    BaseTask request;
    boolean cancelled;

    PendingRequest(TaskRunner outer, BaseTask request) {
        this.outer = outer;
        this.cancelled = false;
        this.request = request;
    }
}
