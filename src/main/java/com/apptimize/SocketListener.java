/*
 * Callback interface for dashboard commands: each on-method receives one command's JSON payload,
 * while onReady and onReset take no data.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Handles the commands the dashboard sends.
 */
public interface SocketListener {
    void onConfig(JSONObject data);

    void onDispatch(JSONObject data);

    void onEvent(JSONObject data);

    void onError(JSONObject data);

    void onReceive(JSONObject data);

    void onSync(JSONObject data);

    void onReady();

    void onReset();
}
