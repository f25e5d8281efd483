/*
 * Serializes to a JSON object that holds a single fixed entry. The static block decodes two
 * strings once, at class load. toJson builds a new JSONObject on every call and puts the second
 * string under the first as its key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayload extends JsonConvertible {
    /**
     * Holds the decoded key and value that toJson uses, one slot per encoded entry.
     */
    private static final String[] jsonKeys;

    // the keys are stored XOR-encoded with a five-character key
    static {
        String[] encoded = {"", ""};
        jsonKeys = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 3;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            jsonKeys[index] = new String(chars).intern();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // Index 0 supplies the key and index 1 supplies the value, so each returned object holds
        // exactly one entry.
        object.put(jsonKeys[0], jsonKeys[1]);
        return object;
    }
}
