package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the state changes and messages of a WebSocketClient.
 */
public interface ConnectionListener {
    void onConnected();

    void onMessage(JSONObject data);

    void onDisconnected();
}
