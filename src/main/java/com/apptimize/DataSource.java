/*
 * Base of the typed value sources, holding the user share and activation time. fromJson and toJson
 * move a source to and from one JSON object of three keys.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A variable's value source: its value, the share of users (percent) and when it became active.
public abstract class DataSource {
    static boolean debug;
    static boolean skipLoops;
    private static final String[] KEYS = {"", "", ""};  // hidden
    private final double percentage;
    private final long activationTime;

    DataSource(double percentage, long activationTime) {
        this.percentage = percentage;
        this.activationTime = activationTime;
    }

    public abstract Object getValue();

    public double getPercentage() {
        return percentage;
    }

    public long getActivationTime() {
        return activationTime;
    }

    // Without a type the value is kept as text; otherwise its JSON type picks the source (type names are hidden).
    static DataSource fromJson(JSONObject json, String type) throws JSONException {
        // A missing share or time reads as 0, and a JSON null value becomes a Java null.
        double percentage = json.optDouble(KEYS[0], 0);
        long time = json.optLong(KEYS[1]);
        Object value = json.isNull(KEYS[2]) ? null : json.get(KEYS[2]);
        if (type == null) {
            return new ValueSource(percentage, time, value == null ? null : value.toString());
        }
        // Each inner array becomes one Group through VariantValue.fromJsonArray; an empty array
        // gives a ListSource with no groups.
        if (value instanceof JSONArray) {
            List<Group> groups = new ArrayList<Group>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                groups.add(new Group(VariantValue.fromJsonArray(array.getJSONArray(i))));
            }
            return new ListSource(percentage, time, groups);
        }
        // org.json reads whole numbers that fit an int as Integer, so 3 gives an IntSource, while
        // 3.5 or a number past the int range gives a DoubleSource.
        if (value instanceof Integer) {
            return new IntSource(percentage, time, (Integer) value);
        }
        if (value instanceof Number) {
            return new DoubleSource(percentage, time, ((Number) value).doubleValue());
        }
        // Reached with a string or null; null gives a StringSource holding null.
        return new StringSource(percentage, time, (String) value);
    }

    static JSONObject toJson(DataSource source) throws JSONException {
        Object value = source.getValue();
        // A ListSource is written back as an array of arrays, the shape fromJson reads, so a list
        // round-trips.
        if (source instanceof ListSource) {
            JSONArray groups = new JSONArray();
            for (Group group : ((ListSource) source).getValue()) {
                groups.put(VariantValue.toJsonArray(group.variant.values));
            }
            value = groups;
        }
        // A null value is stored as JSONObject.NULL, so the key stays present and reads back as
        // null through isNull.
        return new JSONObject().put(KEYS[0], source.percentage).put(KEYS[1], source.activationTime)
                .put(KEYS[2], value == null ? JSONObject.NULL : value);
    }
}
