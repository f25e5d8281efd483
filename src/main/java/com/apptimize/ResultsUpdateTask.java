package com.apptimize;

class ResultsUpdateTask extends DebugFlags {
    final ApptimizeCore core;
    final Snapshot newResultsV3;

    ResultsUpdateTask(ApptimizeCore coreV3, Snapshot resultsV3) {
        core = coreV3;
        newResultsV3 = resultsV3;
    }

    @Override
    public void run() {
        EventDispatcher.post(ApptimizeCore.CLASS_TAG, new ResultsNotifyTask(this));
    }
}
