/*
 * Wall-clock time in milliseconds since the epoch, behind one static method.
 */
package com.apptimize;

class Clock {
    static long now() {
        return System.currentTimeMillis();
    }
}
