/*
 * Base type for objects that turn themselves into a JSONObject.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConvertible {
    public abstract JSONObject toJson() throws JSONException;
}
