/*
 * Message whose builder name becomes its payload string, which fillJson writes into the JSON data
 * as a single field.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LoggedPayload extends BaseMessage {
    public static NamedBuilder<?> create() {
        return new NamedBuilderImpl(BuilderContext.LOGGED_PAYLOAD);
    }

    protected LoggedPayload(final NamedBuilder<?> builder) {
        super(builder);
        // The builder's name is kept as the payload.
        this.payload = builder.name;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", payload);
    }

    private final String payload;
}
