/*
 * Condition on a custom attribute looked up by key. getValue reads the key from the context's
 * custom attributes, writeJson stores the key under a fixed lookup string, and logTrace writes it
 * at verbose level. matches and isVersion keep the base behavior of returning false. The lookup
 * strings are built once in the static initializer.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringAttributeCondition extends AttributeCondition {

    private String key;

    public StringAttributeCondition(String key) {
        // Passes null as the ResolverAccess; the base constructor ignores it.
        super(null);
        this.key = key;
    }

    @Override
    public Object getValue(EvaluationContext context) {
        // No presence check is made; the result is whatever get returns for the key.
        return context.getCustomAttributes().get(key);
    }

    @Override
    public void writeJson(JSONObject parent) throws JSONException {
        parent.put(StringAttributeCondition.lookupStrings[2], key);
    }

    @Override
    public void logTrace() {
        // The message is lookup string 1, then the key, then lookup string 0.
        Logger.verbose(Condition.TAG, StringAttributeCondition.lookupStrings[1] + key + StringAttributeCondition.lookupStrings[0]);
    }

    private static final String[] lookupStrings;

    static {
        final String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        lookupStrings = decoded;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        // Keys repeat every five chars by index mod 5, and the result is interned.
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
