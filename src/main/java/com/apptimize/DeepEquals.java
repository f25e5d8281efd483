package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for comparing two deep data structures made of Maps, Lists, Numbers and other
 * objects.
 */
public class DeepEquals {
    private static double tolerance = 0.0001;

    /**
     * Deep equals implementation that compares Maps key by key, Lists element by element and
     * Numbers within a tolerance
     *
     * @param a object to compare against b
     * @param b object to compare a with
     *
     * @return true if the objects are "deep" equivalent otherwise false
     */
    public static boolean deepEquals(Object a, Object b) {

        if (a == b) {
            return true;
        }

        //if either are null but not both
        if (a == null || b == null) {
            return false;
        }

        //numbers should be held within a tolerance because floating point arithmetic...
        if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number) a, (Number) b);
        }

        // compare maps over the union of their keys
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mapA = (Map) a;
            Map<?, ?> mapB = (Map) b;
            Set<Object> keys = new HashSet<Object>();
            keys.addAll(mapA.keySet());
            keys.addAll(mapB.keySet());

            for (Object key : keys) {
                if (!deepEquals(mapA.get(key), mapB.get(key))) {
                    return false;
                }
            }

            return true;
        }

        // compare lists element by element
        if (a instanceof List && b instanceof List) {
            List<?> listA = (List) a;
            List<?> listB = (List) b;

            if (listA.size() != listB.size()) {
                return false;
            }
            for (int i=0; i < listA.size(); i++) {
                if (!deepEquals(listA.get(i), listB.get(i))) {
                    return false;
                }
            }
            return true;
        }

        return a.equals(b);
    }

    /**
     * Simple null safe equals wrapper of the equals method
     *
     * @param a object to compare against b
     * @param b object to compare a with
     *
     * @return true if either the canonical references or .equals of the objects return true
     */
    public static boolean safeEquals(Object a, Object b) {
        return a==b || (a!= null && a.equals(b));
    }

    /**
     *
     * @param one Map of string to object to compare against "other"
     * @param other The Map of string to object to compare "one" with
     * @return True if both maps have the same keys and equal values, numbers compared within
     * this class's tolerance
     */
    public static boolean mapsEqual(Map<String, Object> one, Map<String, Object> other) {
        //[keySet].equals(otherKeySet) should take care of all size checks for us
        if (!one.keySet().equals(other.keySet())) {
            return false;
        }

        for (String key : one.keySet()) {
            Object a = one.get(key);
            Object b = other.get(key);
            if (a == null || b == null) {
                //if either is null we want to know if both are since equals won't catch it
                if (a != b) {
                    return false;
                }
                //else both are null so go on to the next
                continue;
            }
            if (a instanceof Number && b instanceof Number) {
                if (!numbersEqual((Number) a, (Number) b)) {
                    return false;
                }
            } else if (!a.equals(b)) {
                //since the keysets match we just need to compare values
                return false;
            }
        }

        return true;
    }

    /**
     * Some numbers end up slightly different due floating point arithmetic.
     *
     * @param n1 Number to compare against n2
     * @param n2 Number to compare n1 against
     * @return True if n1 and n2 differ by less than this class's tolerance
     */
    public static boolean numbersEqual(Number n1, Number n2) {
        return Math.abs(n1.doubleValue() - n2.doubleValue()) < tolerance;
    }
}
