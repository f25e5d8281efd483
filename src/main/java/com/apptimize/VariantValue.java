/*
 * Keeps a style entry as its raw JSON object. Lists of entries can be converted to and from JSON
 * arrays, and into UriRequests built from each entry's type, value and namespace fields.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A style entry (a value applied to views), kept as its JSON.
public class VariantValue {
    private static final String TYPE_KEY = "", VALUE_KEY = "", NAMESPACE_KEY = "";  // hidden
    private final JSONObject json;

    public VariantValue(JSONObject json) {
        // Stores the given object itself, so later changes to it show through.
        this.json = json;
    }

    static VariantValue fromJson(JSONObject json) {
        return new VariantValue(json);
    }

    public JSONObject toJson() throws JSONException {
        // Reparsing the text returns a deep copy, so callers cannot change the stored JSON.
        return new JSONObject(json.toString());
    }

    static List<VariantValue> fromJsonArray(JSONArray array) throws JSONException {
        List<VariantValue> values = new ArrayList<VariantValue>();
        // getJSONObject throws JSONException when an element is not an object, which ends the
        // whole parse.
        for (int i = 0; i < array.length(); i++) {
            values.add(new VariantValue(array.getJSONObject(i)));
        }
        return values;
    }

    static JSONArray toJsonArray(List<VariantValue> values) throws JSONException {
        JSONArray array = new JSONArray();
        for (VariantValue value : values) {
            array.put(value.toJson());
        }
        return array;
    }

    // The resource requests (type, value, namespace) the entries name.
    static List<UriRequest> toRequests(List<VariantValue> values) {
        List<UriRequest> requests = new ArrayList<UriRequest>();
        for (VariantValue value : values) {
            // Absent fields fall back to optString's default text and to opt's null, so every
            // entry yields a request even when it is incomplete.
            requests.add(new UriRequest(value.json.optString(TYPE_KEY), value.json.opt(VALUE_KEY), value.json.optString(NAMESPACE_KEY)));
        }
        return requests;
    }
}
