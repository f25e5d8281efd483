package com.apptimize;

class PendingRequest2 {
    String tag;
    RequestRecord request;
    long timestamp;

    final CoreState outer;

    PendingRequest2(CoreState outer) { this.outer = outer; }
}
