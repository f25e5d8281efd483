package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

// A bridged component in the process's registry: runs the calls relayed from other processes.
class ExperimentGrouping {
    // set while a relayed call runs, so that its own bridge call is not relayed back
    static final ThreadLocal<Boolean> replaying = new ThreadLocal<>();
    final PersistentComponent target;
    final Map<String, Method> methods;
    private final TimestampStore store;

    ExperimentGrouping(PersistentComponent target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
        this.store = new TimestampStore(target);
    }

    TimestampStore getTimestampStore() {
        return store;
    }

    // Runs the named call here and returns the component's checksum after it.
    long computeChecksum(String name, Object[] args) {
        Method method = methods.get(name);
        if (method != null) {
            replaying.set(Boolean.TRUE);
            try {
                method.setAccessible(true);
                method.invoke(target, args);
            } catch (Exception e) {
                Logger.logException(ServiceClient.TAG, String.valueOf(e), e);
            } finally {
                replaying.remove();
            }
        }
        return store.getChecksum();
    }
}
