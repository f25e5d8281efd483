package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// One element of a view path: the view class and its position (or host), as a map.
public class ViewDescriptor extends HashMap<String, Object> {
    public ViewDescriptor(Map<String, Object> values) {
        super(values);
    }

    // The number of keys matched (>= 0) when every key of this descriptor has an equal value in the other, else -1
    public int compare(ViewDescriptor other, ComparisonOptions options) {
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (!DeepEquals.deepEquals(entry.getValue(), other.get(entry.getKey()))) {
                return -1;
            }
        }
        return size();
    }

    public static JSONArray serialize(List<ViewDescriptor> path) {
        JSONArray array = new JSONArray();
        for (ViewDescriptor descriptor : path) {
            array.put(new JSONObject(descriptor));
        }
        return array;
    }
}
