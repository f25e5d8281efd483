/*
 * Collects the time spent per hooked method. begin records the method and its start time for the
 * calling thread, and end adds the elapsed nanoseconds to that method's total. Profiling stays off
 * until instance is set.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Optional timing of hooked calls: set {@link #instance} to collect the time spent per method.
 */
class HookProfiler {
    static HookProfiler instance = null;

    final Map<Method, Long> nanosByMethod = new HashMap<Method, Long>();
    private final ThreadLocal<Object[]> current = new ThreadLocal<Object[]>();

    void begin(Method method, int argCount) {
        // Only one start is kept per thread; a second begin before end replaces the first.
        current.set(new Object[] {method, System.nanoTime()});
    }

    void end() {
        Object[] started = current.get();
        if (started == null) {
            // An end with no matching begin is ignored.
            return;
        }
        current.remove();
        long elapsed = System.nanoTime() - (Long) started[1];
        // The map is shared across threads, so totals update under this lock; 3 ms and then 2 ms
        // for one method total 5 ms.
        synchronized (nanosByMethod) {
            Long total = nanosByMethod.get(started[0]);
            nanosByMethod.put((Method) started[0], total == null ? elapsed : total + elapsed);
        }
    }
}
