/*
 * Abstract base for parsed event configurations. The static parse method reads an integer type
 * field from the JSON and dispatches on it: type 4 goes to TrackEvent.parse, type 3 goes to
 * ContainerWithItems.parse, and any other value throws ConfigException. Subclasses supply JSON
 * output, segments, weight and labels. The JSON keys and messages come from a static table that
 * decode fills once, when the class loads.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", ""};
        // The table has one slot per encoded entry, and the indexes used in parse rely on this
        // order.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR mask applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            // The mask cycles through five values by position modulo 5, so the sixth character
            // uses the same mask as the first.
            switch (i % 5) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 39;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    public static BaseEvent parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        // getInt throws JSONException if the key is missing or its value is not an integer, so no
        // type check happens in that case.
        int type = json.getInt(STRINGS[1]);

        if (type == 4) {
            return TrackEvent.parse(json, taskQueue);
        } else if (type == 3) {
            return ContainerWithItems.parse(json, taskQueue);
        } else {
            throw new ConfigException(STRINGS[0]);
        }
    }

    protected abstract JSONObject toJson() throws JSONException;

    public abstract List<VariantValue> getSegments();

    public abstract int getWeight();

    public abstract List<String> getLabels();

}
