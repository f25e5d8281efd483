package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ConfigNode {
    JSONObject toJson();
    List<ComparableValue> getVariables();
    void collect(boolean triggered, Set<ConfigNode> plusTriggers);
    ConfigStore getSnapshot();
    void gather(Set<ConfigNode> matches);
}
