/*
 * Declares callbacks for a millisecond time and for named events with properties.
 */
package com.apptimize;

import java.util.Map;

public interface TrackingListener {
    public void onTime(long currentTimeMillis);

    public void onEvent(String apptimizeEventName, TrackedEventType tracking, Map<String, Object> inputProperties);
}
