package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Stand-in for the Java face of the native hook engine (a device-level native library that is not rebuilt
 * here). No native engine is loaded: it is never ready, does not start, and hooks nothing.
 */
public abstract class HookEngine {
    static final String NOT_LOADED = "no native hook engine is loaded (stand-in)";

    public boolean isReady() {
        return false;
    }

    public String getDetails() {
        return NOT_LOADED;
    }

    public boolean initialize(Context context, boolean jvmTest) {
        return false;
    }

    public boolean start() {
        return false;
    }

    // Ends a batch of hook changes.
    public void release() {
    }

    public void hook(Method method, int argCount, boolean isOverride) {
    }

    public void unhook(Method method) {
    }
}
