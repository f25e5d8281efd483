package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The style entries still to be matched below a node, each with the depth of its path reached so far.
// A style names a path of descriptors, a property and a value; at the end of its path a bound property
// gets the value (a Request), any other property name is an event type of the view (a ViewEntry).
public class ConfigStore {
    private static final String TAG = ConfigStore.class.getSimpleName();
    private static final String PATH = "", PROPERTY = "", VALUE = "";  // hidden keys

    private final Map<JSONObject, Integer> pending = new LinkedHashMap<JSONObject, Integer>();
    private final List<Request> requests = new ArrayList<Request>();
    private final List<ViewEntry> entries = new ArrayList<ViewEntry>();
    private Integer revision;

    private ConfigStore(Integer revision) {
        this.revision = revision;
    }

    public static ConfigStore getInstance() {
        return new ConfigStore(0);
    }

    public static ConfigStore empty() {
        return new ConfigStore(null);
    }

    public boolean isEmpty() {
        return pending.isEmpty() && requests.isEmpty() && entries.isEmpty();
    }

    public List<Request> getRequests() {
        return requests;
    }

    public List<ViewEntry> getEntries() {
        return entries;
    }

    public Integer getVersion() {
        return revision;
    }

    public synchronized Integer getRevision() {
        return revision;
    }

    // the config's styles
    public synchronized void apply(List<VariantValue> styles) {
        setStyles(styles);
    }

    // replaces the styles, as a new revision
    public synchronized void setStyles(List styles) {
        pending.clear();
        for (Object style : styles) {
            try {
                pending.put(((VariantValue) style).toJson(), 0);
            } catch (JSONException e) {
                Logger.warnWithCause(TAG, String.valueOf(style), e);
            }
        }
        revision = revision + 1;
    }

    // The styles matching one more path element; those ending there are applied through the context
    public synchronized ConfigStore resolve(ViewDescriptor descriptor, ViewContext context) {
        ConfigStore result = new ConfigStore(revision);
        for (Map.Entry<JSONObject, Integer> entry : pending.entrySet()) {
            JSONObject style = entry.getKey();
            int depth = entry.getValue();
            JSONArray path = style.optJSONArray(PATH);
            JSONObject element = path == null ? null : path.optJSONObject(depth);
            if (element == null || toDescriptor(element).compare(descriptor, new ComparisonOptions()) < 0) {
                continue;
            }
            if (depth + 1 < path.length()) {
                result.pending.put(style, depth + 1);
            } else if (context != null && context.apply(style.optString(PROPERTY), style.opt(VALUE))) {
                result.requests.add(new Request(style));
            } else {
                result.entries.add(new ViewEntry(style.optString(PROPERTY), style));
            }
        }
        return result;
    }

    private static ViewDescriptor toDescriptor(JSONObject element) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Iterator<String> keys = element.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, element.opt(key));
        }
        return new ViewDescriptor(values);
    }
}
