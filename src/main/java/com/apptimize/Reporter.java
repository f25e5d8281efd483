package com.apptimize;

// Called when the library was turned off while a lifecycle event was forwarded.
class Reporter {
    static void report() {
        Apptimize.turnOffByGuard();
    }
}
