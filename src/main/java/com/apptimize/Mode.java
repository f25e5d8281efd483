/*
 * Two levels of log detail: quiet or verbose.
 */
package com.apptimize;

enum Mode {
    QUIET, VERBOSE
}
