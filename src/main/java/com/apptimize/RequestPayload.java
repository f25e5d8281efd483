/*
 * A message that adds no fields of its own: fillJson leaves the data object untouched.
 */
package com.apptimize;

import org.json.JSONObject;

class RequestPayload extends BaseMessage {
    public static RequestBuilder<?> create() {
        // Built through a SimpleRequestBuilder.
        return new SimpleRequestBuilder(BuilderContext.REQUEST_PAYLOAD);
    }

    protected RequestPayload(final RequestBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(final JSONObject data) {
    }
}
