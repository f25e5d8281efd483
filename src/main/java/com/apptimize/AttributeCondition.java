package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AttributeCondition {

    private AttributeCondition() {
    }

    AttributeCondition(ResolverAccess access) {
        this();
    }

    /**
     * Get value
     */
    public abstract Object getValue(EvaluationContext context);

    /**
     * Whether this condition matches in the given context; false unless a subclass overrides it.
     */
    public boolean matches(EvaluationContext context) {
        return false;
    }

    /**
     * outputs the definition for this condition as a JSON object
     * @param parent the object to write values to
     */
    public abstract void writeJson(JSONObject parent) throws JSONException;

    // Whether the value is a version, compared by its numbers; false unless a subclass overrides it.
    public boolean isVersion(EvaluationContext context) {
        return false;
    }

    /**
     * Logs this condition.
     */
    public abstract void logTrace();

}
