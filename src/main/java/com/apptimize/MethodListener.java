package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hears a hooked method's calls. RuntimeHooks calls {@link #onCall}; subclasses override
 * {@link #onInvoke} (with the result) or {@link #invoke} (without it).
 */
public abstract class MethodListener {
    static boolean loopSkipped = false;

    public void onCall(Method method, Object caller, Object[] args, Object result) {
        onInvoke(method, caller, args, result);
    }

    public void onInvoke(Method method, Object caller, Object[] args, Object result) {
        invoke(method, caller, args);
    }

    public void invoke(Method method, Object caller, Object[] args) {
    }
}
