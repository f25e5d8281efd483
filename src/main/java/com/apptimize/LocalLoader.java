/*
 * Calls a reflectively bound method on a fixed target, chosen by an action name. send returns at
 * once, and the map lookup and the invoke run inside the task posted to TaskRunner.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

// Runs the method bound to an action on the library thread of this process.
class LocalLoader {
    final Object target;
    final Map<String, Method> methods;

    LocalLoader(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
    }

    void send(final String action, final Object... args) {
        TaskRunner.post(new BaseTask() {
            @Override
            public void run() {
                try {
                    Method method = methods.get(action);
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (Exception e) {
                    // Every failure is logged and swallowed here, and send's caller never learns
                    // of it. This covers an unknown action (its null lookup throws
                    // NullPointerException) and an exception thrown by the method, which arrives
                    // wrapped in InvocationTargetException.
                    Logger.logException(TaskRunner.TAG, String.valueOf(e), e);
                }
            }
        });
    }
}
