/*
 * Message carrying a key and a parameter map. create returns a builder for the KEYED_PAYLOAD
 * context, the constructor takes both fields from that builder, and fillJson writes them, wrapping
 * the map with JSONObject.wrap.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KeyedPayload extends BaseMessage {
    public static KeyedBuilderBase<?> create() {
        return new StringKeyBuilder(BuilderContext.KEYED_PAYLOAD);
    }

    private final String key;
    private final Map<String, Object> params;

    protected KeyedPayload(final KeyedBuilderBase<?> builder) {
        super(builder);
        this.key = builder.key;
        this.params = builder.params;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", key);
        data.put("", JSONObject.wrap(params));
    }
}
