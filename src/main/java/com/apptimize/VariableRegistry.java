/*
 * Keeps a static, lock-guarded map from each variable's full name to the ApptimizeVar instances
 * registered under it. register either returns an already registered instance with an equal
 * default value or adds the new instance to that name's list. getAll exposes the same map that
 * register fills.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableRegistry {

    private static final Map<String, List<ApptimizeVar<?>>> variablesByKey;

    private static final String tag;
    private static final String keyPrefix;

    /**
     * The method is synchronized on the class, so lookups and insertions into the shared map
     * cannot interleave.
     */
    public static synchronized <T> ApptimizeVar<T> register(ApptimizeVar<T> apptimizeVar) {
        int flagBits = BaseMessage.flagBits;
        String key = ApptimizeVarHelper.getFullName(apptimizeVar);
        if(variablesByKey.containsKey(key)) { // key already registered
            Logger.info(tag, keyPrefix + EventBase.format(key));
            // When BaseMessage.flagBits is non-zero, a repeated name gets a fresh empty list,
            // which discards the instances registered earlier under it.
            if (flagBits != 0) {
                variablesByKey.put(key, new ArrayList<ApptimizeVar<?>>());
            }
        } else {
            variablesByKey.put(key, new ArrayList<ApptimizeVar<?>>());
        }

        // The scan returns the first earlier instance whose default equals the new one's, by
        // equals on the new default. For example, with flagBits zero, a second variable with the
        // same name and default 5 gets back the first instance, while one with default 6 is added
        // to the list instead.
        for (ApptimizeVar<?> definedVar : variablesByKey.get(key)) {
            // if default values are both null, they are considered compatible
            if(ApptimizeVarHelper.getDefaultValue(apptimizeVar) == null) {
                if(ApptimizeVarHelper.getDefaultValue(definedVar) == null) {
                    return (ApptimizeVar<T>) definedVar;
                }
            } else if (ApptimizeVarHelper.getDefaultValue(apptimizeVar).equals(ApptimizeVarHelper.getDefaultValue(definedVar))){
                return (ApptimizeVar<T>) definedVar;
            }

            // With non-zero flagBits, the scan stops after the first entry that does not match.
            if (flagBits != 0) break;
        }

        // The list is read again from the map, which at this point always has an entry for this
        // key.
        variablesByKey.get(key).add(apptimizeVar);
        return apptimizeVar;
    }

    /**
     * The live map is returned, so later register calls change what callers already hold.
     */
    public static synchronized Map<String, List<ApptimizeVar<?>>> getAll() {
        return variablesByKey;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s) {
        char[] d = s.toCharArray();
        for (int i = 0; i < d.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 72;
                    break;
            }
            d[i] = (char) (d[i] ^ key);
        }
        return new String(d).intern();
    }

    static {
        keyPrefix = decode("");
        tag = VariableRegistry.class.getSimpleName();
        // HashMap is not thread-safe on its own, so access to it goes through the synchronized
        // methods.
        variablesByKey = new HashMap<String, List<ApptimizeVar<?>>>();
    }

}
