package com.apptimize;

import java.util.Collections;
import java.util.Map;

/**
 * The guard's host: e() gives the reporter of its events, which are logged as diagnostics.
 */
public class pm {
    static final String TAG = pm.class.getSimpleName();

    public pm e() {
        return this;
    }

    public void a(rw event, Map<String, Object> values) {
        Logger.info(TAG, event + " " + values);
    }

    public void a(rw event) {
        a(event, Collections.<String, Object>emptyMap());
    }
}
