package com.apptimize;

import java.util.List;

// Whether the current node's audience rules all match (enabled) and whether a target rule forces it.
class SettingsState extends FilterBase<FeatureItem, Integer> {
    private static final int ENABLED = 1, FORCED = 2;
    private final EvaluationContext context;

    SettingsState(EvaluationContext context) {
        super(FeatureItem.class, ENABLED);
        this.context = context;
    }

    @Override
    protected Integer convert(FeatureItem item) {
        return (matches(item.getAudienceRules(), true) ? ENABLED : 0) | (matches(item.getTargetRules(), false) ? FORCED : 0);
    }

    // all: every rule true (an unknown fails); otherwise: some rule true.
    private boolean matches(List<Condition> rules, boolean all) {
        for (Condition rule : rules) {
            Boolean result = rule.evaluate(context);
            boolean isTrue = result != null && result;
            if (isTrue != all) {
                return isTrue;
            }
        }
        return all;
    }

    boolean isEnabled() {
        return (getValue() & ENABLED) != 0;
    }

    boolean isForced() {
        return (getValue() & FORCED) != 0;
    }
}
