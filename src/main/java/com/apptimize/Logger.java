/*
 * Every public method maps to a fixed priority from 1 to 5 and calls print. print drops messages
 * below the current threshold and writes the rest through Log.println, appending the stack trace
 * when a throwable is given. The threshold starts at 3, so debug and verbose output is dropped
 * until setLevel lowers it. The many same-level methods differ only in name and in whether they
 * take a throwable.
 */
package com.apptimize;

import android.util.Log;

// The library's one path to android.util.Log. Levels 1..5 = VERBOSE..ERROR (LogLevelMapping).
public class Logger {
    static boolean loopBreak;
    /**
     * Lowest priority that is printed; volatile so a setLevel call on one thread is seen by
     * logging calls on other threads.
     */
    private static volatile int level = 3;

    static void setLevel(ApptimizeOptions.LogLevel logLevel) {
        // Indexes the table by the enum's ordinal, so the table needs an entry at every LogLevel
        // constant's ordinal position.
        level = LogLevelMapping.levelOrdinals[logLevel.ordinal()];
    }

    private static void print(int priority, String tag, String msg, Throwable t) {
        // Example: with level 3, debug (2) returns here, while info (3), warn (4) and error (5)
        // are printed.
        if (priority < level) {
            return;
        }
        // The trace from Log.getStackTraceString starts on the line after the message.
        String text = t == null ? msg : msg + '\n' + Log.getStackTraceString(t);
        // Priorities 1 to 4 map to VERBOSE, DEBUG, INFO and WARN; anything else becomes ERROR.
        Log.println(priority == 1 ? Log.VERBOSE : priority == 2 ? Log.DEBUG : priority == 3 ? Log.INFO
                : priority == 4 ? Log.WARN : Log.ERROR, tag, text);
    }

    public static void verbose(String tag, String msg) { print(1, tag, msg, null); }

    public static void debug(String tag, String msg) { print(2, tag, msg, null); }
    public static void debug(String tag, String msg, Throwable t) { print(2, tag, msg, t); }
    public static void d(String tag, String msg, Throwable t) { print(2, tag, msg, t); }
    public static void debugWithCause(String tag, String msg, Throwable t) { print(2, tag, msg, t); }

    public static void info(String tag, String msg) { print(3, tag, msg, null); }
    public static void i(String tag, String msg) { print(3, tag, msg, null); }
    public static void notice(String tag, String msg) { print(3, tag, msg, null); }
    public static void log(String tag, String msg) { print(3, tag, msg, null); }
    public static void log(String tag, String msg, Throwable t) { print(3, tag, msg, t); }
    public static void logStatus(String tag, String msg) { print(3, tag, msg, null); }

    public static void warn(String tag, String msg) { print(4, tag, msg, null); }
    public static void warn(String tag, String msg, Throwable t) { print(4, tag, msg, t); }
    public static void w(String tag, String msg) { print(4, tag, msg, null); }
    public static void warning(String tag, String msg) { print(4, tag, msg, null); }
    public static void warning(String tag, String msg, Throwable t) { print(4, tag, msg, t); }
    public static void warnWithCause(String tag, String msg, Throwable t) { print(4, tag, msg, t); }

    public static void error(String tag, String msg) { print(5, tag, msg, null); }
    public static void error(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void errorWithCause(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void exception(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void logException(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void logFailure(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void severe(String tag, String msg) { print(5, tag, msg, null); }
    public static void severe(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void severeWithCause(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
    public static void critical(String tag, String msg, Throwable t) { print(5, tag, msg, t); }
}
