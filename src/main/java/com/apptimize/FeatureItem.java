package com.apptimize;

import java.util.List;

// A node with audience rules (all must match) and target rules (any forces it on).
public interface FeatureItem {
    List<Condition> getAudienceRules();

    List<Condition> getTargetRules();
}
