/*
 * Message that writes a single string, taken from its builder, into its JSON payload; create
 * starts a builder bound to the string-field-payload context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class StringFieldPayload extends BaseMessage {
    public static StringFieldBuilder<?> create() {
        return new StringFieldBuilderImpl(BuilderContext.STRING_FIELD_PAYLOAD);
    }

    private final String key;

    protected StringFieldPayload(final StringFieldBuilder<?> builder) {
        super(builder);
        this.key = builder.key;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", key);
    }
}
