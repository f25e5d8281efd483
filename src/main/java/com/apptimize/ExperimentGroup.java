/*
 * An experiment node in the element tree: an id, a name, an optional list of winning values and
 * the list of variant records. parse and toJson map these onto four indexed JSON keys. The winners
 * key is written only when winners exist, so a null list survives a round trip. Visitors reach
 * this node through accept, and only the variants appear as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// An experiment: its variants, and the winning values once a winner is chosen (null before).
public class ExperimentGroup implements Element {
    /**
     * Index 0 is the id, 1 the name, 2 the optional winners array and 3 the required variants
     * array.
     */
    private static final String[] KEYS = {"", "", "", ""};  // hidden
    private final long id;
    private final String name;
    private final List<EventBase> winners;
    private final List<ActionRecord> variants;

    public ExperimentGroup(long id, String name, List<EventBase> winners, List<ActionRecord> variants) {
        this.id = id;
        this.name = name;
        // Both lists are copied and wrapped unmodifiable, so later changes to the caller's lists
        // don't show; null winners stays null, which is not the same as an empty list.
        this.winners = winners == null ? null : Collections.unmodifiableList(new ArrayList<EventBase>(winners));
        this.variants = Collections.unmodifiableList(new ArrayList<ActionRecord>(variants));
    }

    static ExperimentGroup parse(JSONObject json, TaskQueue taskQueue) throws JSONException {
        List<EventBase> winners = null;
        JSONArray winnersJson = json.optJSONArray(KEYS[2]);
        if (winnersJson != null) {
            winners = new ArrayList<EventBase>();
            for (int i = 0; i < winnersJson.length(); i++) {
                winners.add(EventBase.parse(winnersJson.getJSONObject(i), taskQueue));
            }
        }
        List<ActionRecord> variants = new ArrayList<ActionRecord>();
        // getJSONArray throws JSONException when the variants are missing, while absent winners
        // just leave the list null.
        JSONArray variantsJson = json.getJSONArray(KEYS[3]);
        for (int i = 0; i < variantsJson.length(); i++) {
            variants.add(ActionRecord.parse(variantsJson.getJSONObject(i), taskQueue));
        }
        return new ExperimentGroup(json.getLong(KEYS[0]), json.getString(KEYS[1]), winners, variants);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put(KEYS[0], id).put(KEYS[1], name);
        if (winners != null) {
            JSONArray winnersJson = new JSONArray();
            for (EventBase winner : winners) {
                winnersJson.put(winner.toJson());
            }
            json.put(KEYS[2], winnersJson);
        }
        JSONArray variantsJson = new JSONArray();
        for (ActionRecord variant : variants) {
            variantsJson.put(variant.toJson());
        }
        return json.put(KEYS[3], variantsJson);
    }

    long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<EventBase> getWinners() {
        return winners;
    }

    @Override
    public List<Element> getAllChildren() {
        // A fresh list each call, so callers may change it; winners are never offered as children.
        return new ArrayList<Element>(variants);
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visit(this);
    }
}
