/*
 * A message holding a property name and a parameter map, both taken from the builder when it is
 * built; fillJson adds them and the inherited type's key.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PropertyPayload extends BaseMessage {
    public static PropertyBuilderBase<?> create() {
        return new PropertyBuilder(BuilderContext.PROPERTY_PAYLOAD);
    }

    private final String name;
    private final Map<String, Object> params;

    protected PropertyPayload(final PropertyBuilderBase<?> builder) {
        super(builder);
        this.name = builder.name;
        this.params = builder.params;
    }

    @Override
    protected void fillJson(final JSONObject data) throws JSONException {
        data.put("", name);
        // A null type writes null instead of calling getKey.
        data.put("", type == null ? null : type.getKey());
        data.put("", JSONObject.wrap(params));
    }
}
