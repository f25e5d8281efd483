package com.apptimize;

// Optional profiler of UI-thread tasks; set taskObserver to time each task.
class CoreState {
    static CoreState taskObserver;
    private TaskTiming current;

    void onTaskStart(NamedBase item) {
        current = new TaskTiming(this);
        current.tag = item.getName();
        current.timestamp = System.nanoTime();
    }

    void onTaskEnd() {
        if (current != null) {
            Logger.verbose(current.tag, String.valueOf((System.nanoTime() - current.timestamp) / 1000000L));
            current = null;
        }
    }
}
