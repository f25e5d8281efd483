package com.apptimize;

class ResultsCommitTask extends DebugFlags {
    final DebugFlags completionCallback;
    final EventHub hub;
    final Snapshot resultsV3;

    ResultsCommitTask(EventHub eventHub, Snapshot resultsV3, DebugFlags debugFlags) {
        hub = eventHub;
        this.resultsV3 = resultsV3;
        completionCallback = debugFlags;
    }

    @Override
    public void run() {
        EventHub.access$900(hub, resultsV3);
        completionCallback.run();
    }
}
