package com.apptimize;

import java.util.Map;

class V3Forwarder implements TrackingListener {

    final MessageDispatcher messageDispatcher;

    V3Forwarder(MessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void onTime(long ms) {
        messageDispatcher.sendDuration(ms);
    }

    @Override
    public void onEvent(String eventType, EventType2 appTracking, Map<String, Object> json) {
        messageDispatcher.sendProperty(eventType, appTracking, json);
    }

}
