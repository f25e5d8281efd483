/*
 * Base for typed value nodes. Subclasses supply a type and their own JSON fields, and toJson adds
 * the rule set and targeting rules after them. Audience and target rules come straight from those
 * two holders, and accept hands this node to the visitor's overload for this type.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A typed value node with its own audience and target rules.
public abstract class VariantDecoder extends EventBase implements FeatureItem {
    static boolean flag;
    private final RuleSet rules;
    private final TargetingRules targeting;

    VariantDecoder(RuleSet rules, TargetingRules targeting) {
        this.rules = rules;
        this.targeting = targeting;
    }

    // The key a variable is stored under.
    static String fullName(String type, String nestedType, String name) {
        // Example: type "a", nested type "b" and name "c" give the text ["a","b","c"].
        return new JSONArray(Arrays.asList(type, nestedType, name)).toString();
    }

    public abstract String getType();

    protected abstract void populateJson(JSONObject result) throws JSONException;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        populateJson(json);
        rules.writeJson(json);
        targeting.writeJson(json);
        return json;
    }

    @Override
    public List<Condition> getAudienceRules() {
        return rules.getAll();
    }

    @Override
    public List<Condition> getTargetRules() {
        return targeting.getAll();
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visit(this);
    }
}
