package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A rule operand read from the results of the config's user rules (its "events").
class EventSource extends AttributeCondition {
    private static final String KEY = "";  // hidden
    private final String name;

    EventSource(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public Object getValue(EvaluationContext context) {
        return context.getFlags().get(name);
    }

    @Override
    public void writeJson(JSONObject parent) throws JSONException {
        parent.put(KEY, name);
    }

    @Override
    public void logTrace() {
        Logger.debug(Condition.TAG, name);
    }
}
