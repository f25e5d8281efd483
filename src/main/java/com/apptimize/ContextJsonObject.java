/*
 * JSON object that, when built, holds one entry: the context of the parent wrapper's owner, stored
 * under the key built in the static block. The parent wrapper is kept in a field for other code to
 * reach.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ContextJsonObject extends JSONObject {

    final ObjectWrapper parent;
    private static final String key;

    // Decodes the XOR-obfuscated string.
    static {
        // key is assigned once, after the loop, from the interned String the loop's last step
        // writes.
        String decoded = "";
        char[] data = "".toCharArray();

        for (int i = 0, size = data.length; i < size; i++) {
            char c = data[i];
            switch (i % 5) {
                case  0:
                    c ^= 69;
                    break;
                case  1:
                    c ^= 44;
                    break;
                case  2:
                    c ^= 120;
                    break;
                case  3:
                    c ^= 72;
                    break;
                default:
                    c ^= 38;
                    break;
            }
            data[i] = c;
            if (size <= i + 1) {
                decoded = new String(data).intern();
                break;
            }
        }
        key = decoded;
    }

    ContextJsonObject(ObjectWrapper parent) throws JSONException {
        this.parent = parent;
        // Any JSONException thrown by put escapes the constructor.
        this.put(key, parent.owner.context);
    }

}
