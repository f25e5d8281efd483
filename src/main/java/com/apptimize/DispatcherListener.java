package com.apptimize;

import org.json.JSONObject;

/**
 * Joins the dashboard connection to its MessageDispatcher.
 */
class DispatcherListener implements ConnectionListener {
    final MessageDispatcher dispatcher;

    DispatcherListener(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onConnected() {
        DebugLogger.sendSetup();
    }

    @Override
    public void onMessage(JSONObject data) {
        dispatcher.handleMessage(data, dispatcher.appContext);
    }

    @Override
    public void onDisconnected() {
        dispatcher.reconnect();
    }
}
