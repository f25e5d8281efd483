/*
 * Stores an EventHub reference while its run body is empty, so running it has no effect.
 */
package com.apptimize;

/**
 * Does nothing.
 */
class NoOpTask extends BaseTask {
    final EventHub hub;

    NoOpTask(EventHub eventHub) {
        hub = eventHub;
    }

    @Override
    public void run() {

    }
}
