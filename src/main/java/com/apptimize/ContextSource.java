/*
 * Rule operand whose value is looked up by name in the context's value resolver at evaluation
 * time; it is written to JSON as that name alone.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A rule operand read from the evaluation context's named values.
class ContextSource extends AttributeCondition {
    private static final String KEY = "";  // hidden
    private final String name;
    private final TaskQueue taskQueue;

    ContextSource(String name, TaskQueue taskQueue) {
        super(null);
        this.name = name;
        this.taskQueue = taskQueue;
    }

    @Override
    public Object getValue(EvaluationContext context) {
        ValueResolver resolver = context.getValueResolver();
        // An unknown name yields null rather than an error, so conditions on it see a missing
        // value.
        return resolver.has(name) ? resolver.resolve(name) : null;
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
