package com.apptimize;

class FromToTransitionTask extends DebugFlags {
    final ApptimizeCore core;
    final StateChange onOtherProcess;
    final ExperimentSnapshot to;
    final ExperimentSnapshot from;

    FromToTransitionTask(ApptimizeCore coreV3, ExperimentSnapshot experimentSnapshot, ExperimentSnapshot experimentSnapshot1,
                         StateChange stateChange) {
        core = coreV3;
        from = experimentSnapshot;
        to = experimentSnapshot1;
        onOtherProcess = stateChange;
    }

    @Override
    public void run() {
        EventDispatcher.post(ApptimizeCore.CLASS_TAG, new TransitionNotifyTask(this));
    }
}
