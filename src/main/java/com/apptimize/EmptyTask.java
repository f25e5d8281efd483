/*
 * A BaseTask with no fields and an empty run body, so running it has no side effects.
 */
package com.apptimize;

/**
 * Does nothing.
 */
final class EmptyTask extends BaseTask {
    @Override
    public void run() {

    }
}
