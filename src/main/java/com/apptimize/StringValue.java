/*
 * A variant state holding one string. That string is both the payload and an extra JSON field,
 * written after the base class fields. Its type name and JSON key are read by index from a
 * two-entry table built at class load.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValue extends VariantState {
    private final String value;
    private static final String[] strings;

    // XOR-encoded string table
    static {
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, so index 6 (6 %
     * 5 = 1) uses the second key. The result is interned, so equal entries share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public StringValue(final String name, final String value,
                       final boolean recordTransitions,
                       final RuleSet rules, final TargetingRules logger) {
        super(name, recordTransitions, rules, logger);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getPayload() {
        return getValue();
    }
    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        // Base fields are written first, and the value is then stored under the key at table entry
        // 0.
        super.populateJson(json);
        json.put(strings[0], value);
    }

    @Override
    public String getType() {
        return strings[1];
    }
}
