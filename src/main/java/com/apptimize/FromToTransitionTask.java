/*
 * Captures a from snapshot, a to snapshot and a StateChange. When run, it posts a
 * TransitionNotifyTask, which reads them back through this object, to the event dispatcher under
 * the core's class tag. Run itself performs no transition work.
 */
package com.apptimize;

class FromToTransitionTask extends BaseTask {
    final ApptimizeCore core;
    final StateChange onOtherProcess;
    final ExperimentSnapshot to;
    final ExperimentSnapshot from;

    FromToTransitionTask(ApptimizeCore core, ExperimentSnapshot from, ExperimentSnapshot to,
                         StateChange onOtherProcess) {
        this.core = core;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    @Override
    public void run() {
        EventDispatcher.post(ApptimizeCore.CLASS_TAG, new TransitionNotifyTask(this));
    }
}
