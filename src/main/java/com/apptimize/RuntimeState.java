/*
 * One process-wide static boolean flag; false until something sets it.
 */
package com.apptimize;

class RuntimeState {
    static boolean toggled;
}
