/*
 * Abstract supplier of a JSONObject through getJson.
 */
package com.apptimize;

import org.json.JSONObject;

abstract class JsonSource {
    public abstract JSONObject getJson();
}
