/*
 * Constant flags, each false; callers inline them, so the code they guard never runs unless a
 * value is changed here and the callers are recompiled.
 */
package com.apptimize;

// Build switches, all off.
class BuildSwitches {
    static final boolean debugEnabled = false;
    static final boolean strictThreadChecks = false;
    static final boolean hooksDisabled = false;
    static final boolean replayLogs = false;
    static final boolean nativeDebug = false;
    static final boolean logAllGuardFailures = false;
    static final boolean overrideLogging = false;
}
