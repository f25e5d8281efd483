/*
 * Adapts a JSONObject to JsonSource by returning the same stored object from getJson. The
 * package-visible constructor delegates to the private one.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends JsonSource {
    private JSONObject json;

    private JsonWrapper(JSONObject jsonObject) {
        json = jsonObject;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    JsonWrapper(JSONObject jsonObject, AccessTag accessTag) {
        this(jsonObject);
    }
}
