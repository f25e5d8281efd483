/*
 * Holds one Runnable, fixed at construction, for other code to read.
 */
package com.apptimize;

class RunnableHost {
    final Runnable runnable;

    RunnableHost(Runnable runnable) {
        this.runnable = runnable;
    }
}
