package com.apptimize;

// Records the engine's evaluation stats as events to upload.
class StatsTracker {
    private final EventBuffer buffer;

    StatsTracker(EventBuffer buffer) {
        this.buffer = buffer;
    }

    void record(BaseMessage stats) {
        buffer.addEvent(stats);
    }
}
