package com.apptimize;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * A hooked call waiting to be passed to its listeners; EventDispatcher runs it guarded.
 */
class PendingHookCall implements Callable<Object> {
    final Method method;
    final Object caller;
    final Object[] args;
    final Object result;

    PendingHookCall(Method method, Object caller, Object[] args, Object result) {
        this.method = method;
        this.caller = caller;
        this.args = args;
        this.result = result;
    }

    @Override
    public Object call() {
        return RuntimeHooks.callDispatchHook(caller, method, result, args);
    }
}
