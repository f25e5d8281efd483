/*
 * Parses an API response string into a JSONObject, passing on any JSONException from malformed
 * text.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonParser implements Parser<JSONObject> {
    @Override
    public JSONObject parse(final String apiResponse) throws JSONException {
        return new JSONObject(apiResponse);
    }
}
