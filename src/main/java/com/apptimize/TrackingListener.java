package com.apptimize;

import java.util.Map;

public interface TrackingListener {
    public void onTime(long currentTimeMillis);

    public void onEvent(String apptimizeEventName, EventType2 tracking, Map<String, Object> inputProperties);
}
