/*
 * Two-state switch: DISABLED or ENABLED.
 */
package com.apptimize;

enum Level {
    DISABLED, ENABLED
}
