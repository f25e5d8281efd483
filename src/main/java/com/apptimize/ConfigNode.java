/*
 * Interface for a configuration node that serializes to JSON, reports a view hierarchy and a
 * ConfigStore, refreshes from triggers and adds nodes to a caller's set.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConfigNode {
    JSONObject toJson() throws JSONException;
    List<ViewDescriptor> getHierarchy();
    void refreshFrom(boolean triggered, Set<ConfigNode> plusTriggers);
    ConfigStore getState();
    void collectBindings(Set<ConfigNode> matches);
}
