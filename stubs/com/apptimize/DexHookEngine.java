package com.apptimize;

/**
 * Stand-in for the hook engine loaded from the embedded dex (see HookEngine): no native engine is loaded.
 */
public class DexHookEngine extends HookEngine {
    final Class<?> engineClass;
    final TaskQueue taskQueue;

    public DexHookEngine(Class<?> engineClass, TaskQueue taskQueue) {
        this.engineClass = engineClass;
        this.taskQueue = taskQueue;
    }

    public boolean prefersEnginePayloads() {
        return false;
    }
}
