/*
 * Builds a table that maps each log level's ordinal to a fixed number from 1 to 5, so a switch on
 * the level can use the array value; any ordinal left unassigned stays 0.
 */
package com.apptimize;

// switch table indexed by ApptimizeOptions.LogLevel ordinal
class LogLevelMapping {
    static final int[] levelOrdinals = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each assignment has its own try block, so if a level is missing at run time, the
        // NoSuchFieldError skips only that entry and the others are still set.
        try {
            levelOrdinals[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            levelOrdinals[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            levelOrdinals[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            levelOrdinals[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            levelOrdinals[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
