package com.apptimize;

/**
 * Events the guard reports: m a record of an earlier run was found, C the stored value (or a blocked device).
 */
public enum GuardEvent {
    m, C
}
