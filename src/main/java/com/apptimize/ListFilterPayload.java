/*
 * Message holding the list of view descriptors from its builder; fillJson writes that list in the
 * form ViewDescriptor.serialize produces.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ListFilterPayload extends BaseMessage {
    private final List<ViewDescriptor> items;

    protected ListFilterPayload(final ListFilterBuilder<?> builder) {
        super(builder);
        this.items = builder.items;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", ViewDescriptor.serialize(items));
    }
}
