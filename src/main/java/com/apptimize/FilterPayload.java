/*
 * A message carrying timing snapshots, an id set and a maximum count, all taken from its builder.
 * fillJson writes the three into the message data. snapshots converts each snapshot to JSON and is
 * shared with IdFilterPayload.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FilterPayload extends BaseMessage {
    public static FilterBuilderBase<?> create() {
        // New builders are tagged with the FILTER_PAYLOAD context.
        return new FilterBuilderImpl(BuilderContext.FILTER_PAYLOAD);
    }

    private final List<TimingSnapshot> filters;
    private final Set<Long> ids;
    private final int maxCount;

    protected FilterPayload(final FilterBuilderBase<?> builder) {
        super(builder);
        this.filters = builder.filters;
        this.ids = builder.ids;
        this.maxCount = builder.maxCount;
    }

    // snapshots as a JSON array; null stays null
    static JSONArray snapshots(List<TimingSnapshot> list) throws JSONException {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (TimingSnapshot snapshot : list) {
            array.put(snapshot.toJson());
        }
        return array;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", snapshots(filters));
        // wrap turns the id set into a JSON array.
        data.put("", JSONObject.wrap(ids));
        data.put("", maxCount);
    }
}
