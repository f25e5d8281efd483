package com.apptimize;

// A value read synchronously on the library thread.
abstract class Debug<T> {
    static boolean enabled;

    public abstract T getValue();
}
