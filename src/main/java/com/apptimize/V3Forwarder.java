/*
 * Forwards tracking callbacks unchanged to a message dispatcher: elapsed time becomes a duration
 * message, and events become a property message with their name, type and properties.
 */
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
    public void onEvent(String eventName, TrackedEventType eventType, Map<String, Object> properties) {
        messageDispatcher.sendProperty(eventName, eventType, properties);
    }

}
