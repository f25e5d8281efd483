package com.apptimize;

/**
 * Stand-in for the Java side of the native hook library's bridge (not rebuilt here): no native engine is
 * loaded, so initResult stays null; the log holder passes native log lines to Logger.
 */
public class NativeBridge {
    static final String TAG = NativeBridge.class.getSimpleName();
    static Integer initResult = null;

    Object callbackObject = null;
    final LogHolder logHolder = new LogHolder();

    static class LogHolder {
        LogHolder getLogger() {
            return this;
        }

        void error(String tag, String message, String detail) {
            Logger.error(tag, message + detail);
        }
    }
}
