package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One registered variable as sent to the dashboard: its type and default value (keys hidden as elsewhere).
 */
class VariableJsonObject extends JSONObject {
    private static final String[] KEYS = {"", ""};

    final MessageDispatcher dispatcher;
    final ApptimizeVar<?> variable;

    VariableJsonObject(MessageDispatcher dispatcher, ApptimizeVar<?> variable, String type, Object value) throws JSONException {
        this.dispatcher = dispatcher;
        this.variable = variable;
        put(KEYS[1], type);
        put(KEYS[0], value == null ? JSONObject.NULL : value);
    }
}
