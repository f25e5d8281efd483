package com.apptimize;

// The enrollment walk; the app key and session seed the rollout buckets.
class PayloadWalker extends ListenerOwner {
    final String appKey;
    final String sessionId;

    PayloadWalker(String appKey, String sessionId, CompositeHandler handler) {
        super(handler);
        this.appKey = appKey;
        this.sessionId = sessionId;
    }
}
