/*
 * reportError, reportEvent and postEvent all funnel into report, which logs a Throwable detail as
 * a warning with its stack and any other detail as info text.
 */
package com.apptimize;

// Diagnostics sink: reported events are logged through Logger.
public class TaskHost {
    static final String TAG = TaskHost.class.getSimpleName();

    public void report(EventType type, Object detail) {
        if (detail instanceof Throwable) {
            Logger.warn(TAG, type.name(), (Throwable) detail);
        } else {
            // A null detail, as reportEvent passes, is printed as the word null.
            Logger.info(TAG, type + " " + detail);
        }
    }

    public void reportError(EventType type, Object detail) {
        report(type, detail);
    }

    public void reportEvent(EventType type) {
        report(type, null);
    }

    public void postEvent(EventType type, Object detail) {
        report(type, detail);
    }

    public void logEvent(String category, String name, Object detail) {
        Logger.info(TAG, category + " " + name + " " + detail);
    }
}
