/*
 * Commits a results snapshot to the event hub, then runs the completion callback. The callback
 * runs only if the commit returns normally and must be non-null.
 */
package com.apptimize;

class ResultsCommitTask extends BaseTask {
    final BaseTask completionCallback;
    final EventHub hub;
    final Snapshot resultsV3;

    ResultsCommitTask(EventHub eventHub, Snapshot resultsV3, BaseTask completionCallback) {
        hub = eventHub;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        EventHub.callCommitResults(hub, resultsV3);
        completionCallback.run();
    }
}
