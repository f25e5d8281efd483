/*
 * Callback with no arguments and no result, run through invoke.
 */
package com.apptimize;

public interface Callback2 {
    void invoke();
}
