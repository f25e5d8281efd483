package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Builds a same-process bridge: named calls posted to the library thread.
class FileLoader {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    FileLoader(Object target) {
        this.target = target;
    }

    FileLoader bind(String action, Method method) {
        methods.put(action, method);
        return this;
    }

    LocalLoader build(CounterHolder scheduler) {
        return new LocalLoader(target, methods);
    }
}
