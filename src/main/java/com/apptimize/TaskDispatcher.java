package com.apptimize;

// Hands the client's diagnostics to the library's TaskHost.
class TaskDispatcher {
    private final TaskHost host;

    TaskDispatcher(TaskHost host) {
        this.host = host;
    }

    void dispatch(EventType type, Object detail) {
        host.report(type, detail);
    }
}
