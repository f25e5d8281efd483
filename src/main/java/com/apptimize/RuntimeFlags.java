/*
 * One process-wide static int; it reads zero until assigned.
 */
package com.apptimize;

class RuntimeFlags {
    static int state;
}
