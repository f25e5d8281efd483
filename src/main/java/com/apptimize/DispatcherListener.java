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
        // The setup goes out first; then the handler, if one is set, is reset for the new
        // connection.
        DebugLogger.sendSetup();
        if (dispatcher.handler != null) {
            dispatcher.handler.onReset();
        }
    }

    @Override
    public void onMessage(JSONObject data) {
        // Each message is handled with the dispatcher's own app context.
        dispatcher.handleMessage(data, dispatcher.appContext);
    }

    @Override
    public void onDisconnected() {
        // Every disconnect asks the dispatcher to reconnect; this listener keeps no retry count.
        dispatcher.reconnect();
    }
}
