package com.apptimize;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

// The server side as the dashboard connection sees it: metadata refresh, preview documents,
// the user's ids and values, and the whitelist of the uploader.
class EventSender {
    private final String appId;
    private final EventHub hub;
    private final String customerId;
    private final Map<String, Object> attributes;
    private final String sessionId;
    private final ValueMap values;
    private final MetadataLoader loader;
    private final ApptimizeCore core;
    private final FlushController tracker;
    private volatile TrackingListener listener;

    EventSender(String appId, EventHub hub, String customerId, Map<String, Object> attributes, String sessionId,
                ValueMap values, MetadataLoader loader, ApptimizeCore core, FlushController tracker) {
        this.appId = appId;
        this.hub = hub;
        this.customerId = customerId;
        this.attributes = attributes;
        this.sessionId = sessionId;
        this.values = values;
        this.loader = loader;
        this.core = core;
        this.tracker = tracker;
    }

    void setListener(TrackingListener listener) {
        this.listener = listener;
    }

    void refresh() {
        loader.refresh();
    }

    // A document sent for preview is published like a downloaded one.
    void track(TrackEvent event) {
        core.publishEvents(event);
    }

    String getAppId() {
        return appId;
    }

    String getUserId() {
        return hub.userId;
    }

    String getCustomerId() {
        return customerId;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    // The whitelist the results server sent last.
    Set<String> getPilotTargets() {
        Set<String> whitelist = tracker.host.getWhitelist();
        return whitelist == null ? Collections.<String>emptySet() : whitelist;
    }

    String getSessionId() {
        return sessionId;
    }

    Map<String, Object> getValues(EntryFilter filter) {
        return values.getFiltered(filter);
    }
}
