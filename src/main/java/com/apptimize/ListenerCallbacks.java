package com.apptimize;

/**
 * The report queue's retry task: captures the current activity again on the UI queue.
 */
class ListenerCallbacks extends BaseTask {
    final Listener listener;

    ListenerCallbacks(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.taskRunner.drainQueue(new NestedActivityForwarder(this));
    }
}
