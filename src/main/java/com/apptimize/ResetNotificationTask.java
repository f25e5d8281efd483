package com.apptimize;

// Tells the core's listeners of a reset, on the callback executor.
class ResetNotificationTask extends BaseTask {
    final ApptimizeCore owner;

    ResetNotificationTask(ApptimizeCore owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EventDispatcher.post(ApptimizeCore.CLASS_TAG, new ListenerNotifyTask(this));
    }
}
