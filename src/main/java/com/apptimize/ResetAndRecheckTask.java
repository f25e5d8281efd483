package com.apptimize;

/**
 * Clears the client's reconnect timer and then asks the client to close.
 */
class ResetAndRecheckTask extends BaseTask {
    final ReconnectTask task;

    ResetAndRecheckTask(ReconnectTask reconnectTask) {
        task = reconnectTask;
    }

    @Override
    public void run() {
        synchronized (this) {
            task.client.reconnectTimer = null;
            task.client.requestClose();
        }
    }
}
