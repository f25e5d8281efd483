package com.apptimize;

/**
 * Does nothing.
 */
final class EmptyTask extends DebugFlags {
    @Override
    public void run() {

    }
}
