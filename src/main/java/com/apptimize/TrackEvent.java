/*
 * Immutable parsed form of a type-4 event configuration. parse checks the type and requires a
 * non-empty name and at least one label, all of them non-empty. It then reads optional tags,
 * audience and targeting rules, and four optional child lists (variants, experiment groups, style
 * rules and rules), passing the TaskQueue to each child parser. toJson writes the same data back
 * and leaves out any optional array that is empty. The child lists form the element tree that the
 * search and collect methods walk with SearchingVisitor or TraversingVisitor, through accept and
 * getAllChildren.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent extends BaseEvent implements FeatureItem, Element {

    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Holds 4 for any instance built by parse, and -1 for one built by the no-argument
     * constructor.
     */
    private final int kind;
    private final int weight;
    private final String name;
    private final List<String> tags;
    private final RuleSet audience;
    private final TargetingRules targeting;
    private final List<VariantConfig> variants;
    private final List<ExperimentGroup> rules;
    private final List<StyleRule> actions;
    private final List<Rule> events;
    private final List<String> labels;

    /**
     * Builds a placeholder with every reference field null and both numbers -1; no list or rule
     * set is created.
     */
    public TrackEvent() {
        this.kind = -1;
        this.name = null;
        this.weight = -1;
        this.tags = null;
        this.labels = null;
        this.audience = null;
        this.targeting = null;
        this.variants = null;
        this.rules = null;
        this.actions = null;
        this.events = null;
    }

    /**
     * Copies each list into an unmodifiable ArrayList, so callers cannot change an instance after
     * construction. A null list argument makes the ArrayList copy throw NullPointerException.
     */
    TrackEvent(int kind, String name, int weight, List<String> tags, List<String> labels, RuleSet audience, TargetingRules targeting, List<VariantConfig> variants, List<ExperimentGroup> rules, List<StyleRule> actions, List<Rule> events) {
        this.kind = kind;
        this.name = name;
        this.weight = weight;
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
        this.labels = Collections.unmodifiableList(new ArrayList<>(labels));
        this.audience = audience;
        this.targeting = targeting;
        this.variants = Collections.unmodifiableList(new ArrayList<>(variants));
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
        this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    // Reverses the XOR mask applied to the stored strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    public static TrackEvent parse(JSONObject json, TaskQueue tracer) throws JSONException {
        boolean abroad = EventBase.flag;
        int kind = json.getInt(STRINGS[2]);
        // Repeats the check that BaseEvent.parse makes, so a direct call also rejects other types.
        if (kind != 4)
            throw new ConfigException(STRINGS[3]);
        String name = json.getString(STRINGS[6]);
        // getString throws JSONException when the key is absent, and this check also rejects an
        // empty name.
        if (name == null || "".equals(name))
            throw new ConfigException(STRINGS[9]);
        int weight = json.getInt(STRINGS[4]);
        List<String> tags = new ArrayList<>();
        // Tags are optional; without the array the list stays empty, and toJson then leaves the
        // key out.
        JSONArray tagsJson = json.optJSONArray(STRINGS[5]);
        if (tagsJson != null) {
            int i = 0;
            while (true) {
                if (i == tagsJson.length())
                    break;
                tags.add(tagsJson.getString(i));
                i++;
                if (abroad) {
                    BaseTask.flag = !BaseTask.flag;
                    break;
                }
            }
        }
        List<String> labels = new ArrayList<>();
        // Labels are required: getJSONArray throws when the array is missing. Each entry must be
        // non-empty and at least one is needed, so ["a", ""] fails at the second entry and []
        // fails at the size check.
        JSONArray labelLines = json.getJSONArray(STRINGS[0]);
        for (int i = 0; i != labelLines.length(); ++i) {
            String s = labelLines.getString(i);
            if (s != null && !"".equals(s))
                labels.add(s);
            else
                throw new ConfigException(STRINGS[12]);
            if (abroad)
                break;
        }
        if (labels.size() == 0)
            throw new ConfigException(STRINGS[7]);

        // Audience and targeting are read from the same top-level object rather than from a nested
        // key, matching writeJson, which writes back into that object.
        RuleSet audience = RuleSet.fromJson(json, tracer);
        TargetingRules targeting = TargetingRules.parse(json, tracer);

        // Each of the four child arrays is optional and gives an empty list when absent. Every
        // entry must be a JSON object, or getJSONObject throws.
        List<VariantConfig> variants = new ArrayList<>();
        JSONArray variantsJson = json.optJSONArray(STRINGS[1]);
        if (variantsJson != null)
            for (int i = 0; i != variantsJson.length(); ++i) {
                variants.add(VariantConfig.parse(variantsJson.getJSONObject(i), tracer));
                if (abroad)
                    break;
            }

        List<ExperimentGroup> supergroups = new ArrayList<>();
        JSONArray supergroupsJson = json.optJSONArray(STRINGS[8]);
        if (supergroupsJson != null)
            for (int i = 0; i != supergroupsJson.length(); ++i) {
                supergroups.add(ExperimentGroup.parse(supergroupsJson.getJSONObject(i), tracer));
                if (abroad)
                    break;
            }

        List<StyleRule> actions = new ArrayList<>();
        JSONArray actionsJson = json.optJSONArray(STRINGS[10]);
        if (actionsJson != null)
            for (int i = 0; i != actionsJson.length(); ++i) {
                actions.add(StyleRule.parse(actionsJson.getJSONObject(i), tracer));
                if (abroad)
                    break;
            }

        List<Rule> events = new ArrayList<>();
        JSONArray eventsJson = json.optJSONArray(STRINGS[11]);
        if (eventsJson != null) {
            for (int i = 0; i < eventsJson.length(); ++i) {
                events.add(Rule.parse(eventsJson.getJSONObject(i), tracer));
                if (abroad)
                    break;
            }
        }

        // The experiment groups parsed here become the rules field returned by getRules.
        return new TrackEvent(kind, name, weight, tags, labels, audience, targeting, variants, supergroups, actions, events);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        boolean abroad = EventBase.flag;
        JSONObject json = new JSONObject();
        json.put(STRINGS[15], kind);
        json.put(STRINGS[14], name);
        json.put(STRINGS[20], weight);
        if (!tags.isEmpty()) {
            JSONArray tags_json = new JSONArray();
            for (String tag : tags) {
                tags_json.put(tag);
                if (abroad)
                    break;
            }
            json.put(STRINGS[18], tags_json);
        }
        JSONArray labels_json = new JSONArray();
        for (String label : labels) {
            labels_json.put(label);
            if (abroad)
                break;
        }
        json.put(STRINGS[19], labels_json);
        // Both helpers add their fields to this same object, so parse can later read them back
        // from the top level.
        audience.writeJson(json);
        targeting.writeJson(json);
        // Optional arrays are written only when non-empty, so a list that parse built from an
        // absent key stays absent after a round trip.
        if (!variants.isEmpty()) {
            JSONArray variants_json = new JSONArray();
            for (VariantConfig variant : variants) {
                variants_json.put(variant.toJson());
                if (abroad)
                    break;
            }
            json.put(STRINGS[21], variants_json);
        }
        if (!rules.isEmpty()) {
            JSONArray supergroups_json = new JSONArray();
            for (ExperimentGroup supergroup : rules) {
                supergroups_json.put(supergroup.toJson());
                if (abroad)
                    break;
            }
            json.put(STRINGS[17], supergroups_json);
        }
        if (!actions.isEmpty()) {
            JSONArray actions_json = new JSONArray();
            for (StyleRule action : actions) {
                actions_json.put(action.toJson());
                if (abroad)
                    break;
            }
            json.put(STRINGS[16], actions_json);
        }
        if (!events.isEmpty()) {
            JSONArray events_json = new JSONArray();
            for (Rule event : events) {
                events_json.put(event.toJson());
                if (abroad)
                    break;
            }
            json.put(STRINGS[13], events_json);
        }
        return json;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public List<String> getLabels() {
        return labels;
    }

    @Override
    public List<Condition> getAudienceRules() {
        return audience.getAll();
    }

    @Override
    public List<Condition> getTargetRules() {
        return targeting.getAll();
    }

    public List<Rule> getEvents() {
        return this.events;
    }

    public List<ExperimentGroup> getRules() {
        return this.rules;
    }

    /**
     * The finder stores a match in the AtomicReference during the search. The reference starts as
     * null, so null is returned when no entry has the given id.
     */
    public ActionRecord findEntryAt(long id) {
        final AtomicReference<ActionRecord> found = new AtomicReference<>();
        accept(new SearchingVisitor(new ActionRecordFinder(this, id, found)));
        return found.get();
    }

    @Override
    public List<VariantValue> getSegments() {
        final List<VariantValue> records = new ArrayList<>();
        // Collects afresh into a new list on each call, so the result reflects the tree at the
        // time of the call and the caller may change it.
        accept(new TraversingVisitor(new StyleCollector(this, records)));
        return records;
    }

    public List<StyleRule> getActions() {
        return actions;
    }

    public List<ActionRecord> collectVariants() {
        final List<ActionRecord> records = new ArrayList<>();
        // Walks the whole tree with TraversingVisitor and returns the ActionRecords the collector
        // gathers.
        accept(new TraversingVisitor(new ActionRecordCollector(this, records)));
        return records;
    }

    public List<Variant> collectEntries() {
        final List<Variant> entries = new ArrayList<>();
        accept(new TraversingVisitor(new VariantEntryCollector(this, entries)));
        return entries;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        // The visitor controls the whole traversal, including whether it descends into
        // getAllChildren, and its return value is passed back unchanged.
        return visitor.visit(this);
    }

    @Override
    public List<Element> getAllChildren() {
        // Children are listed in a fixed order: variants, experiment groups, style rules, then
        // rules, and a new unmodifiable list is built on each call.
        List<Element> children = new ArrayList<>();
        children.addAll(variants);
        children.addAll(rules);
        children.addAll(actions);
        children.addAll(events);
        return Collections.unmodifiableList(children);
    }

}
