package com.apptimize;

import org.json.JSONObject;

class LoggedPayload extends BaseMessage {
    public static NamedBuilder<?> create() {
        return new NamedBuilderImpl(MessageType.LOGGED_PAYLOAD);
    }

    protected LoggedPayload(final NamedBuilder<?> builder) {
        super(builder);
        this.payload = builder.payload;
    }

    @Override
    protected void fillJson(final JSONObject data) {
        data.put("", payload);
    }

    private final String payload;
}
