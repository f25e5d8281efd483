package com.apptimize;

/**
 * Sends the registered variables to the dashboard when the session's results change or reset.
 */
class DispatcherSessionListener implements SessionListener {
    final MessageDispatcher dispatcher;

    DispatcherSessionListener(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onResults(boolean preview, Snapshot results) {
        onNotify();
    }

    @Override
    public void onNotify() {
        if (dispatcher.isConnected()) {
            dispatcher.sendVariables();
        }
    }
}
