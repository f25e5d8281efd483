/*
 * Enum with the two constants NORMAL and STRICT.
 */
package com.apptimize;

enum Status {
    NORMAL, STRICT
}
