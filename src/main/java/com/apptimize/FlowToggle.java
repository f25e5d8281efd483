/*
 * A single static boolean shared process-wide, false until set.
 */
package com.apptimize;

class FlowToggle {
    static boolean flipped;
}
