package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// A variant as the dashboard sees it: id, whether the user qualifies, and its rules with their values.
class Variant {
    private final Long id;
    private final List<Condition> rules;

    Variant(Long id, List<Condition> rules) {
        this.id = id;
        this.rules = rules;
    }

    Long getId() {
        return id;
    }

    // True when every audience rule holds; null when one is unknown.
    Boolean labelFor(EvaluationContext context) {
        Boolean result = true;
        for (Condition rule : rules) {
            Boolean match = rule.evaluate(context);
            if (match == null) {
                result = null;
            } else if (!match) {
                return false;
            }
        }
        return result;
    }

    JSONArray detailsFor(EvaluationContext context) throws JSONException {
        return Condition.toJsonArray(rules, context);
    }
}
