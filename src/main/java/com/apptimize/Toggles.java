/*
 * A single process-wide boolean switch, false until some code sets it.
 */
package com.apptimize;

class Toggles {
    static boolean enabled;
}
