/*
 * Condition on a named attribute of the evaluation context. getValue resolves the name through
 * Condition.resolve against the context's attributes, while matches only checks that the
 * attributes contain the name. writeJson and logTrace emit the name using fixed lookup strings.
 * The static initializer builds those strings once through decode, so they are ready before any
 * instance method runs.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NamedAttributeCondition extends AttributeCondition {

    private String name;

    public NamedAttributeCondition(String name) {
        // Passes null as the ResolverAccess; the base constructor ignores it.
        super(null);
        this.name = name;
    }

    @Override
    public Object getValue(EvaluationContext context) {
        return Condition.resolve(name, context.getAttributes());
    }

    @Override
    public void writeJson(JSONObject obj) throws JSONException {
        obj.put(NamedAttributeCondition.lookupStrings[2], name);
    }

    @Override
    public boolean matches(EvaluationContext context) {
        // Tests only whether the name is present, independent of what getValue resolves for it.
        return context.getAttributes().contains(name);
    }

    @Override
    public void logTrace() {
        // The message is lookup string 1, then the name, then lookup string 0.
        Logger.debug(Condition.TAG, NamedAttributeCondition.lookupStrings[1] + name + NamedAttributeCondition.lookupStrings[0]);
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
                    key = 8;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
