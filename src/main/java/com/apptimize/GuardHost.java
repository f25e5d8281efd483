package com.apptimize;

import java.util.Collections;
import java.util.Map;

/**
 * The guard's host: getReporter() gives the reporter of its events, which are logged as diagnostics.
 */
public class GuardHost {
    static final String TAG = GuardHost.class.getSimpleName();

    public GuardHost getReporter() {
        return this;
    }

    public void report(GuardEvent event, Map<String, Object> values) {
        Logger.info(TAG, event + " " + values);
    }

    public void report(GuardEvent event) {
        report(event, Collections.<String, Object>emptyMap());
    }
}
