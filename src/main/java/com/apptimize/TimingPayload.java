/*
 * A message that carries a timeout and a delay in milliseconds, copied from its builder and
 * written into the message JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingPayload extends BaseMessage {
    public static TimingBuilderBase<?> create() {
        return new TimingBuilder(BuilderContext.TIMING_PAYLOAD);
    }

    private final long timeoutMillis;
    private final long delayMillis;

    /**
     * Both values are copied once from the builder, so later builder changes do not reach this
     * message.
     */
    protected TimingPayload(final TimingBuilderBase<?> builder) {
        super(builder);
        this.timeoutMillis = builder.timeoutMillis;
        this.delayMillis = builder.delayMillis;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", timeoutMillis);
        data.put("", delayMillis);
    }
}
