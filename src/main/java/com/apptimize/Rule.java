package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A user rule: its result is a flag under its id; a sticky rule's known result is also kept as an attribute.
public class Rule implements Element {
    private static final String[] KEYS = {"", "", ""};  // hidden
    private final String id;
    private final Condition condition;
    private final boolean sticky;

    public Rule(String id, Condition condition, boolean sticky) {
        this.id = id;
        this.condition = condition;
        this.sticky = sticky;
    }

    static Rule parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        return new Rule(json.getString(KEYS[0]), Condition.fromJson(json.getJSONObject(KEYS[1]), taskQueue), json.optBoolean(KEYS[2]));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEYS[0], id).put(KEYS[1], condition.toJson()).put(KEYS[2], sticky);
    }

    public String getId() {
        return id;
    }

    // A sticky rule that was true stays true.
    Boolean evaluate(EvaluationContext context, Map<String, Boolean> attributes) {
        if (sticky && Boolean.TRUE.equals(attributes.get(id))) {
            return true;
        }
        return condition.evaluate(context);
    }

    boolean accepts(Boolean result) {
        return sticky && result != null;
    }

    @Override
    public List<Element> getAllChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visit(this);
    }
}
