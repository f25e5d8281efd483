package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A tracked event; its builder's kind and type travel with it.
public abstract class BaseMessage {
    static int flag;
    static int loopGuard;
    static int flagBits;

    final BuilderContext context;
    final TrackedEventType type;

    protected BaseMessage(AbstractBuilder<?, ?> builder) {
        this.context = builder.context;
        this.type = builder.type();
    }

    protected abstract void fillJson(JSONObject data) throws JSONException;
}
