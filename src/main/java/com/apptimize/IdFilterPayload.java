/*
 * A message with the builder's timing snapshots and id set, written like FilterPayload but without
 * a maximum count.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class IdFilterPayload extends BaseMessage {
    private final List<TimingSnapshot> filters;
    private final Set<Long> ids;

    protected IdFilterPayload(final IdFilterBuilder<?> builder) {
        super(builder);
        this.filters = builder.filters;
        this.ids = builder.ids;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        // Uses FilterPayload's conversion, so a null snapshot list stays null.
        data.put("", FilterPayload.snapshots(filters));
        data.put("", JSONObject.wrap(ids));
    }
}
