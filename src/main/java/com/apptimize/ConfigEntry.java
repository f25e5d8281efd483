/*
 * Holds one config record made of a string key, a DataSource of options and a ConfigExtras. parse
 * reads three fields whose names come from a static string table. It passes the nested objects to
 * ConfigExtras.parse and DataSource.fromJson, then builds the record through the constructor. The
 * constructor rejects any null part, so a ConfigEntry always holds a non-null key, options and
 * extras.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEntry
{
    public final String key;
    public final DataSource options;
    public final ConfigExtras extras;
    /**
     * Field names used by parse: index 0 names the options object, 1 the key string and 2 the
     * extras object.
     */
    private static final String[] keyNames;

    // Decodes the obfuscated string constants
    static {
        String[] encoded = { "", "", "" };
        String[] decodedNames = new String[encoded.length];
        // Each entry is processed on its own: every character is XORed with a key chosen by its
        // index mod 5, then the result is interned.
        for (int n = 0; n < encoded.length; n++) {
            char[] decoded = encoded[n].toCharArray();
            int index = 0;
            while (index < decoded.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 89;
                        break;
                }
                decoded[index] = (char) (decoded[index] ^ key);
                index++;
            }
            decodedNames[n] = new String(decoded).intern();
        }
        keyNames = decodedNames;
    }

    public ConfigEntry(final String key, final DataSource options, final ConfigExtras extras) {
        this.key = key;
        this.options = options;
        this.extras = extras;
        // The fields are assigned before this check, but the throw stops the constructor from
        // returning, so no caller gets an entry with a null part.
        if (key == null || options == null || extras == null) {
            throw new NullPointerException();
        }
    }

    /**
     * A missing or wrongly typed field makes the JSONObject getter throw JSONException to the
     * caller. Extras are parsed before options, so an extras error surfaces first.
     */
    public static ConfigEntry parse(final JSONObject data) throws JSONException {
        final String key = data.getString(ConfigEntry.keyNames[1]);
        final JSONObject extraData = data.getJSONObject(ConfigEntry.keyNames[2]);
        final ConfigExtras extra = ConfigExtras.parse(extraData);
        final JSONObject optionData = data.getJSONObject(ConfigEntry.keyNames[0]);
        final DataSource source = DataSource.fromJson(optionData, null);
        return new ConfigEntry(key, source, extra);
    }
}
