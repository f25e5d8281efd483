package com.apptimize;

/**
 * Counts the hooked calls running on the current thread.
 */
class ActiveCallCounter {
    private final ThreadLocalStore calls = new ThreadLocalStore(this);

    void enter() {
        calls.get().depth++;
    }

    void exit() {
        calls.get().depth--;
    }

    int count() {
        return calls.get().depth;
    }
}
