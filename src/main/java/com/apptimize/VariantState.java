/*
 * Abstract VariantDecoder subtype that adds a name and a persistent flag. It serializes itself
 * through fullName using getType and the name, and writes those two fields into JSON. Subclasses
 * supply getPayload.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VariantState extends VariantDecoder {
    protected final String name;
    private final boolean persistent;

    public VariantState(String name, boolean persistent, RuleSet ruleSet, TargetingRules logger) {
        super(ruleSet, logger);
        this.name = name;
        this.persistent = persistent;
    }

    public String toSerialized() {
        // Combines getType() and name through the inherited fullName, passing null as the middle
        // argument.
        return fullName(getType(), null, name);
    }

    public abstract Object getPayload();

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    protected void populateJson(JSONObject result) throws JSONException {
        result.put(keys[0], name);
        // The persistent key is written only when the flag is true, so a false flag leaves the key
        // out of the JSON entirely.
        if (persistent) result.put(keys[1], persistent);
    }

    private static final String[] keys;

    static {
        // Decodes the XOR-obfuscated string table
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            // Each character is XORed with a key picked by its index modulo 5.
            while (index < length) {
                int key;
                switch (index % 5) {
                    case 0: key = 91; break;
                    case 1: key = 70; break;
                    case 2: key = 87; break;
                    case 3: key = 28; break;
                    default: key = 55; break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
    }
}
