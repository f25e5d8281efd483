package com.apptimize;

// The walk that finds the enrolled variants' names.
class TargetWalker extends ListenerOwner {
    TargetWalker(TargetCollector collector) {
        super(collector);
    }
}
