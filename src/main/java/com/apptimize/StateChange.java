package com.apptimize;

// Where a new snapshot came from: this process, or another through the bridge.
enum StateChange {
    LOCAL, REMOTE
}
