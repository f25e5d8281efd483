/*
 * Converts between org.json trees and plain Java maps and lists in both directions. toMap and
 * toList pass each child through toPlain, which recurses into nested objects and arrays. fromMap
 * and fromList pass each element through toJson to rebuild JSON. JSONObject.NULL and Java null are
 * swapped for each other at every depth. read copies one sub-object into a map typed by the given
 * class.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// JSON <-> plain maps and lists, nested values included.
class JsonMaps {

    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> toMap(JSONObject json) throws JSONException {
        Map<Object, Object> map = new HashMap<Object, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toPlain(json.get(key)));
        }
        return (Map<K, V>) map;
    }

    static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toPlain(array.get(i)));
        }
        return list;
    }

    static JSONObject fromMap(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys become their String.valueOf form, so a map holding both 1 and "1" yields one
            // JSON field, and whichever entry the loop reaches later wins.
            json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
        }
        return json;
    }

    static JSONArray fromList(List<?> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(toJson(item));
        }
        return array;
    }

    // The object under key as a map whose values have the given type.
    static <V> Map<String, V> read(String key, JSONObject json, Class<V> type) throws JSONException {
        JSONObject object = json.getJSONObject(key);
        Map<String, V> map = new HashMap<String, V>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String k = keys.next();
            // A Long target goes through getLong, so a stored 5 is widened to 5L before the cast
            // instead of failing it; for any other type the stored value must already be an
            // instance, or type.cast throws ClassCastException.
            map.put(k, type.cast(type == Long.class ? (Object) object.getLong(k) : object.get(k)));
        }
        return map;
    }

    private static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) return fromMap((Map<?, ?>) value);
        if (value instanceof List) return fromList((List<?>) value);
        return value == null ? JSONObject.NULL : value;
    }
}
