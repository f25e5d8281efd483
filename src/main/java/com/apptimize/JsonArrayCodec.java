/*
 * Parses a string into a JSONArray, throwing JSONException when the text is not a valid array.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayCodec implements Parser<JSONArray> {
    @Override
    public JSONArray parse(String s) throws JSONException {
        return new JSONArray(s);
    }
}
