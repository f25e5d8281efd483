/*
 * Defers result delivery: run posts a ResultsNotifyTask wrapping this task to the event dispatcher
 * under the core's class tag.
 */
package com.apptimize;

class ResultsUpdateTask extends BaseTask {
    final ApptimizeCore core;
    final Snapshot newResultsV3;

    ResultsUpdateTask(ApptimizeCore core, Snapshot results) {
        this.core = core;
        newResultsV3 = results;
    }

    @Override
    public void run() {
        EventDispatcher.post(ApptimizeCore.CLASS_TAG, new ResultsNotifyTask(this));
    }
}
