package com.apptimize;

/**
 * The guard's logger, by level: i verbose, r debug, n debug, a info, j info, m warning, l error.
 */
public class c {
    public static void i(String tag, String message) {
        Logger.verbose(tag, message);
    }

    public static void r(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void n(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void a(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void j(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void m(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void l(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void l(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
