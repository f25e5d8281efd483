package com.apptimize;

/**
 * Marks that the dashboard has taken the session over (its suspend command).
 */
class Inspector {
    static volatile boolean started = false;

    static void start() {
        started = true;
    }
}
