/*
 * Builds a map describing one provider action call. The constructor keeps the host, provider name,
 * action name, arguments and two checksums as fields and also puts them into the map under keys
 * from a static string table. The arguments are stored in the map as their `Arrays.toString` text.
 * When `BaseTask.toggled` is set, the constructor also advances the shared
 * `CounterHolder.counter`. The static initializer fills the seven table slots in order with a
 * small state loop before any instance exists.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class ActionMessage extends HashMap<String, Object> {

    final long msgChecksum;
    final long myChecksum;
    final ProviderHost providerHost;
    final String providerName;
    final String actionName;
    final Object[] args;

    ActionMessage(ProviderHost providerHost, String providerName, String actionName, Object[] args, long lastChecksum, long nextChecksum) {
        // The counter is read before the map is filled and written back as that value plus one, so
        // the increment is based on the value seen at entry.
        int b = CounterHolder.counter;
        this.providerHost = providerHost;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = lastChecksum;
        this.myChecksum = nextChecksum;
        // Slot 2 is paired with the fixed table value in slot 0, not with a constructor argument.
        put(strings[2], strings[0]);
        put(strings[1], providerName);
        put(strings[4], actionName);
        // A null `args` array is stored as the text "null" rather than failing.
        put(strings[5], Arrays.toString(args));
        put(strings[3], lastChecksum);
        put(strings[6], nextChecksum);
        if (BaseTask.toggled) {
            CounterHolder.counter = b + 1;
        }
    }

    private static final String[] strings;
    static {
        String[] s = new String[7];
        String key = "";
        int sp = -1;
        // `sp` names the slot to fill next: -1 is the start, 0 to 5 fill slots 1 to 6, and -2 ends
        // the loop.
        while (true) {
            switch (sp) {
            
case 0:
 s[1] = key;
                key = "";
                sp = 1;
                break;
    
case 1:
 s[2] = key;
                key = "";
                sp = 2;
                break;
    
case 2:
 s[3] = key;
                key = "";
                sp = 3;
                break;
    
case 3:
 s[4] = key;
                key = "";
                sp = 4;
                break;
    
case 4:
 s[5] = key;
                key = "";
                sp = 5;
                break;
    
case 5:
 s[6] = key;
                sp = -2;
                break;
    
            default:
                s[0] = key;
                key = "";
                sp = 0;
                break;
    
            }
            // The exit check runs before the character pass, so the value stored in slot 6 is not
            // transformed again.
            if (sp == -2) {
                break;
            }
            char[] chars = key.toCharArray();
            boolean cont = chars.length > 0;
            // The loop runs only for a non-empty key. `cont` is recomputed after each character,
            // so the last index handled is length - 1.
            for (int i = 0; cont; i++) {
                switch (i % 5) {
            
case 0:
 chars[i] = (char) (chars[i] ^ 3);
                    break;
    
case 1:
 chars[i] = (char) (chars[i] ^ 8);
                    break;
    
case 2:
 chars[i] = (char) (chars[i] ^ 27);
                    break;
    
case 3:
 chars[i] = (char) (chars[i] ^ 3);
                    break;
    
                default:
                    chars[i] = (char) (chars[i] ^ 68);
                    break;
    
                }
                cont = i < chars.length - 1;
            }
            key = new String(chars).intern();
        }
        strings = s;
    }
}
