package com.apptimize;

// Hears the engine's results and resets.
interface SessionListener {
    void onResults(boolean preview, Snapshot results);

    void onNotify();
}
