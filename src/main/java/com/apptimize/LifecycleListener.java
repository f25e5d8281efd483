/*
 * Declares a pair of callbacks, onEnter and onExit, that take no arguments.
 */
package com.apptimize;

public interface LifecycleListener {
    public void onEnter();

    public void onExit();
}
