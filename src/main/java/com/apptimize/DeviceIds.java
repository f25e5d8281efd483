/*
 * Static helpers: setting a shared session state, reading the build fingerprint as an id,
 * stack-trace text, casting map values, counting non-null values and deep comparison.
 */
package com.apptimize;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class DeviceIds {

    static SessionState switchState(AtomicReference<SessionState> ref, SessionState state) {
        // Returns the state just set, so a caller can switch and use it in one expression.
        ref.set(state);
        return state;
    }

    // The system build the stored data was made under; data from another build is replaced.
    static String current() {
        return Build.FINGERPRINT;
    }

    static String getId() {
        return current();
    }

    static String describe(Throwable t) {
        return Log.getStackTraceString(t);
    }

    static <K, V> Map<K, V> castValues(Map<K, ?> map, Class<V> type) {
        Map<K, V> result = new HashMap<K, V>();
        for (Map.Entry<K, ?> entry : map.entrySet()) {
            // type.cast lets nulls through and throws ClassCastException on a value of any other
            // type, so one bad entry fails the whole copy.
            result.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            // For example, (a, null, b) counts 2, and no arguments count 0.
            if (value != null) count++;
        }
        return count;
    }

    static boolean areEqual(Object a, Object b) {
        return DeepEquals.deepEquals(a, b);
    }
}
