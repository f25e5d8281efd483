/*
 * Enum with one constant, STANDARD.
 */
package com.apptimize;

enum GuardMode {
    STANDARD
}
