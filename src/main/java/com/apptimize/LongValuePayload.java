/*
 * Message carrying three long values: an interval, a maximum delay and a minimum delay. create
 * returns a builder for the LONG_VALUE_PAYLOAD context, the constructor copies the three values
 * from it, and fillJson writes them as fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LongValuePayload extends BaseMessage {
    public static LongValueBuilder<?> create() {
        return new LongValueBuilderImpl(BuilderContext.LONG_VALUE_PAYLOAD);
    }

    private final long interval;
    private final long maxDelay;
    private final long minDelay;

    protected LongValuePayload(final LongValueBuilder<?> builder) {
        super(builder);
        this.interval = builder.interval;
        this.maxDelay = builder.maxDelay;
        this.minDelay = builder.minDelay;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", interval);
        data.put("", maxDelay);
        data.put("", minDelay);
    }
}
