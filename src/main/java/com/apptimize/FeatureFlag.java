/*
 * A rollout slice in the element tree: audience and targeting rule sets, a key, a bucket range
 * [from, to) and the values it carries. parseList and toJsonList convert lists of slices, keeping
 * the rule sets' fields in the same JSON object as the slice's own four keys. FlagState hashes a
 * user into a bucket and passes it to includes. Visitors reach the values through getAllChildren.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A rollout slice: its values apply to users whose bucket (0-99) is in [from, to).
public class FeatureFlag implements Element, FeatureItem {
    /**
     * Index 0 is the key, 1 the range start, 2 the range end and 3 the values array.
     */
    private static final String[] KEYS = {"", "", "", ""};  // hidden
    private final RuleSet audience;
    private final TargetingRules targeting;
    private final String key;
    private final int from;
    private final int to;
    private final List<EventBase> items;

    public FeatureFlag(RuleSet audience, TargetingRules targeting, String key, int from, int to, List<EventBase> items) {
        this.audience = audience;
        this.targeting = targeting;
        this.key = key;
        this.from = from;
        this.to = to;
        this.items = Collections.unmodifiableList(new ArrayList<EventBase>(items));
    }

    static List<FeatureFlag> parseList(JSONArray array, TaskQueue taskQueue) throws JSONException {
        List<FeatureFlag> flags = new ArrayList<FeatureFlag>();
        // A null array yields an empty list instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            List<EventBase> items = new ArrayList<EventBase>();
            JSONArray itemsJson = json.getJSONArray(KEYS[3]);
            for (int j = 0; j < itemsJson.length(); j++) {
                items.add(EventBase.parse(itemsJson.getJSONObject(j), taskQueue));
            }
            // The rule sets are read from the slice object itself, matching how toJsonList writes
            // them into it.
            flags.add(new FeatureFlag(RuleSet.fromJson(json, taskQueue), TargetingRules.parse(json, taskQueue),
                    json.getString(KEYS[0]), json.getInt(KEYS[1]), json.getInt(KEYS[2]), items));
        }
        return flags;
    }

    static JSONArray toJsonList(List<FeatureFlag> flags) throws JSONException {
        JSONArray array = new JSONArray();
        for (FeatureFlag flag : flags) {
            JSONObject json = new JSONObject();
            flag.audience.writeJson(json);
            flag.targeting.writeJson(json);
            JSONArray itemsJson = new JSONArray();
            for (EventBase item : flag.items) {
                itemsJson.put(item.toJson());
            }
            array.put(json.put(KEYS[0], flag.key).put(KEYS[1], flag.from).put(KEYS[2], flag.to).put(KEYS[3], itemsJson));
        }
        return array;
    }

    String getKey() {
        return key;
    }

    boolean includes(int bucket) {
        // The range is half-open: from 20 and to 50 admit buckets 20 through 49, and from equal to
        // to admits none.
        return bucket >= from && bucket < to;
    }

    @Override
    public List<Condition> getAudienceRules() {
        return audience.getAll();
    }

    @Override
    public List<Condition> getTargetRules() {
        return targeting.getAll();
    }

    @Override
    public List<Element> getAllChildren() {
        // A copy, so callers cannot change the slice's unmodifiable values.
        return new ArrayList<Element>(items);
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visit(this);
    }
}
