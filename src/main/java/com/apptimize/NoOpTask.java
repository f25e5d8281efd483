package com.apptimize;

/**
 * Does nothing.
 */
class NoOpTask extends DebugFlags {
    final EventHub hub;

    NoOpTask(EventHub e) {
        hub = e;
    }

    @Override
    public void run() {

    }
}
