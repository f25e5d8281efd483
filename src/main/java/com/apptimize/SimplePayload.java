/*
 * Message built from an action builder that adds no fields of its own, because fillJson leaves the
 * data untouched.
 */
package com.apptimize;

import org.json.JSONObject;

class SimplePayload extends BaseMessage {
    public static ActionBuilder<?> create() {
        return new SimpleBuilder(BuilderContext.SIMPLE_PAYLOAD);
    }

    protected SimplePayload(final ActionBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(final JSONObject data) {
    }
}
