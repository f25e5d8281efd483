package com.apptimize;

// Asks the service for the state again when a component is still out of step after the delay.
class ChecksumNotifyTask extends BaseTask {
    final DelayedChecksumTask outer;

    ChecksumNotifyTask(DelayedChecksumTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        TimestampStore store = outer.client.manager.getGrouping(outer.name).getTimestampStore();
        synchronized (store) {
            store.reload();
            if (store.getChecksum() == outer.msgChecksum) {
                return;
            }
        }
        outer.client.requestSync();
    }
}
