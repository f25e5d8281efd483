package com.apptimize;

// Hands the client's diagnostics to the library's TaskHost; one that is a task is run as well.
class TaskDispatcher {
    private final TaskHost host;

    TaskDispatcher(TaskHost host) {
        this.host = host;
    }

    void dispatch(EventType type, Object detail) {
        host.report(type, detail);
        if (detail instanceof Runnable) {
            ((Runnable) detail).run();
        }
    }
}
