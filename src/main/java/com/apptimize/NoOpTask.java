package com.apptimize;

/**
 * Does nothing.
 */
class NoOpTask extends DebugFlags {
    final EventHub hub;

    NoOpTask(EventHub eventHub) {
        hub = eventHub;
    }

    @Override
    public void run() {

    }
}
