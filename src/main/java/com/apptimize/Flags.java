/*
 * Static fields shared across the process, zero or false until assigned.
 */
package com.apptimize;

class Flags {
    static int flagValue;
    static int debugLevel;
    static boolean active;
}
