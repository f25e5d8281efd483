/*
 * Config event made only of variables: a weight, a list of labels and variable definitions, each
 * parsed with the task queue and written back in the same order. Its styles are gathered from the
 * list-valued sources of every variable, variants first and the control last, so view styling can
 * come from variable values.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A config of kind 3: variables with their values, no experiments.
public class ContainerWithItems extends BaseEvent {
    private static final String[] KEYS = {"", "", ""};  // hidden
    private final int weight;
    private final List<String> labels;
    private final List<VariableDefinition> items;

    public ContainerWithItems(int weight, List<String> labels, List<VariableDefinition> items) {
        this.weight = weight;
        // Both lists are copied and made unmodifiable, so the getters return lists that no caller
        // can change.
        this.labels = Collections.unmodifiableList(new ArrayList<String>(labels));
        this.items = Collections.unmodifiableList(new ArrayList<VariableDefinition>(items));
    }

    public static ContainerWithItems parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        List<String> labels = new ArrayList<String>();
        JSONArray labelsJson = json.getJSONArray(KEYS[1]);
        for (int i = 0; i < labelsJson.length(); i++) {
            labels.add(labelsJson.getString(i));
        }
        List<VariableDefinition> items = new ArrayList<VariableDefinition>();
        JSONArray itemsJson = json.getJSONArray(KEYS[2]);
        for (int i = 0; i < itemsJson.length(); i++) {
            items.add(VariableDefinition.create(itemsJson.getJSONObject(i), taskQueue));
        }
        // Weight, labels and items are all required; a missing key makes these getters throw
        // JSONException.
        return new ContainerWithItems(json.getInt(KEYS[0]), labels, items);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONArray itemsJson = new JSONArray();
        for (VariableDefinition item : items) {
            itemsJson.put(item.toJson());
        }
        return new JSONObject().put(KEYS[0], weight).put(KEYS[1], new JSONArray(labels)).put(KEYS[2], itemsJson);
    }

    public List<VariableDefinition> getItems() {
        return items;
    }

    // The styles held by list-valued variables.
    @Override
    public List<VariantValue> getSegments() {
        List<VariantValue> segments = new ArrayList<VariantValue>();
        for (VariableDefinition item : items) {
            // The variants are copied into a new list before the control is added, so the
            // definition's own variant collection is left as it was.
            List<DataSource> sources = new ArrayList<DataSource>(item.getVariants());
            sources.add(item.getControl());
            for (DataSource source : sources) {
                // Sources of other kinds hold no styles and are skipped. For example, a variable
                // with two list variants and a string control yields the styles of both list
                // variants' groups.
                if (source instanceof ListSource) {
                    for (Group group : ((ListSource) source).getValue()) {
                        segments.addAll(group.variant.values);
                    }
                }
            }
        }
        return segments;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public List<String> getLabels() {
        return labels;
    }
}
