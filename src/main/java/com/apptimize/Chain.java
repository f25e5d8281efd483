package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Builds a component's bridge: each named call is run in the other processes by its method.
class Chain {
    private final PersistentComponent target;
    private final Map<String, Method> methods = new HashMap<>();

    Chain(PersistentComponent target) {
        this.target = target;
    }

    Chain bind(String action, Method method) {
        methods.put(action, method);
        return this;
    }

    EventRecorder build(CounterHolder registry) {
        String uid = target.getClass().getName();
        registry.register(uid, new ExperimentGrouping(target, methods));
        return new EventRecorder(uid);
    }
}
