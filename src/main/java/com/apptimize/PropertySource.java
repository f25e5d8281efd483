package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A rule operand read from the URL parameters; its name also picks a URL template (Condition.getKeys).
class PropertySource extends AttributeCondition {
    private static final String KEY = "";  // hidden
    final String propertyName;

    PropertySource(String propertyName) {
        super(null);
        this.propertyName = propertyName;
    }

    @Override
    public Object getValue(EvaluationContext context) {
        return context.getUrlParameters().get(propertyName);
    }

    @Override
    public void writeJson(JSONObject parent) throws JSONException {
        parent.put(KEY, propertyName);
    }

    @Override
    public void logTrace() {
        Logger.debug(Condition.TAG, propertyName);
    }
}
