/*
 * Hands the builder a map at construction and fills that map later, during the walk. Elements are
 * ignored. Each action record visited while the enabled filter reads true adds its id, as a
 * string, mapped to its experiment id.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Puts the enabled variants (variant id -> experiment id) in the stats message's parameters.
class PayloadCollector extends EventHandlerBase {
    private final Map<String, Object> enrolled = new HashMap<String, Object>();
    private EnabledFilter enabled;

    PayloadCollector(PayloadBuilder builder) {
        builder.setParams(enrolled);
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        // setEnabled has to run before the first record is visited; otherwise enabled is null
        // here.
        if (enabled.getValue()) {
            enrolled.put(String.valueOf(actionRecord.getId()), actionRecord.getExperimentId());
        }
        // Returns true whether or not the record was added.
        return true;
    }

    static EnabledFilter setEnabled(PayloadCollector collector, EnabledFilter enabled) {
        return collector.enabled = enabled;
    }
}
