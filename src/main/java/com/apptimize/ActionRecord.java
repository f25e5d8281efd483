/*
 * Holds one variant read from JSON and writes it back in the same shape. parse pulls each field by
 * its index in KEYS, and toJson puts it under the same index, while the audience and targeting
 * rule sets read and write their own fields in the same object. The record is immutable, and as an
 * Element it offers its events and feature flags as children to a visitor through accept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A variant of an experiment: its rules, ids, values and rollout slices.
public class ActionRecord implements Element, FeatureItem {
    /**
     * Field names by position: 0 id, 1 experiment id, 2 key, 3 experiment name, 4 guid, 5 events,
     * 6 flags, 7 index, 8 count; parse and toJson must keep these positions in step.
     */
    private static final String[] KEYS = {"", "", "", "", "", "", "", "", ""};  // hidden
    private final RuleSet audience;
    private final TargetingRules targeting;
    private final long id;
    private final Long experimentId;
    private final String key;
    private final String experimentName;
    private final String guid;
    private final List<EventBase> items;
    private final List<FeatureFlag> flags;
    private final int index;
    private final int count;

    public ActionRecord(RuleSet audience, TargetingRules targeting, long id, Long experimentId, String key, String experimentName,
                        String guid, List<EventBase> items, List<FeatureFlag> flags, int index, int count) {
        this.audience = audience;
        this.targeting = targeting;
        this.id = id;
        this.experimentId = experimentId;
        this.key = key;
        this.experimentName = experimentName;
        this.guid = guid;
        // Both lists are copied and made read-only, so later changes to the caller's lists don't
        // show here; items must not be null, while null flags become an empty list.
        this.items = Collections.unmodifiableList(new ArrayList<EventBase>(items));
        this.flags = flags == null ? Collections.<FeatureFlag>emptyList() : Collections.unmodifiableList(new ArrayList<FeatureFlag>(flags));
        this.index = index;
        this.count = count;
    }

    static ActionRecord parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        List<EventBase> items = new ArrayList<EventBase>();
        JSONArray itemsJson = json.getJSONArray(KEYS[5]);
        for (int i = 0; i < itemsJson.length(); i++) {
            items.add(EventBase.parse(itemsJson.getJSONObject(i), taskQueue));
        }
        // Only the id is required; a missing experiment id, key, name or guid yields null, and a
        // missing index or count yields 0.
        return new ActionRecord(RuleSet.fromJson(json, taskQueue), TargetingRules.parse(json, taskQueue), json.getLong(KEYS[0]),
                json.has(KEYS[1]) ? json.getLong(KEYS[1]) : null, json.optString(KEYS[2], null), json.optString(KEYS[3], null),
                json.optString(KEYS[4], null), items, FeatureFlag.parseList(json.optJSONArray(KEYS[6]), taskQueue),
                json.optInt(KEYS[7]), json.optInt(KEYS[8]));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        audience.writeJson(json);
        targeting.writeJson(json);
        // org.json's put drops a key whose value is null, so absent optional fields stay absent
        // and parse reads them back as null.
        json.put(KEYS[0], id).put(KEYS[1], experimentId).put(KEYS[2], key).put(KEYS[3], experimentName).put(KEYS[4], guid);
        JSONArray itemsJson = new JSONArray();
        for (EventBase item : items) {
            itemsJson.put(item.toJson());
        }
        return json.put(KEYS[5], itemsJson).put(KEYS[6], FeatureFlag.toJsonList(flags)).put(KEYS[7], index).put(KEYS[8], count);
    }

    public long getId() {
        return id;
    }

    public long getVariantId() {
        return id;
    }

    public Long getExperimentId() {
        return experimentId;
    }

    public String getExperimentName() {
        return experimentName;
    }

    String getGuid() {
        return guid;
    }

    public List<EventBase> getItems() {
        return items;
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
        // A fresh list on each call, with the events first and then the flags.
        List<Element> children = new ArrayList<Element>(items);
        children.addAll(flags);
        return children;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visit(this);
    }
}
