/*
 * A message carrying a single int, the builder's index, which fillJson writes into the data.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntPayload extends BaseMessage {
    private final int index;

    protected IntPayload(final IntBuilderBase<?> builder) {
        super(builder);
        this.index = builder.index;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", index);
    }
}
