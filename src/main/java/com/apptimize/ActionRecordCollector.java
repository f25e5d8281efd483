/*
 * Visitor that appends each variant record it meets to the caller's list and returns true so the
 * walk goes on; other elements are ignored.
 */
package com.apptimize;

import java.util.List;

// Collects the variant records of a tree.
class ActionRecordCollector extends EventHandlerBase {
    final TrackEvent config;
    final List<ActionRecord> records;

    ActionRecordCollector(TrackEvent config, List<ActionRecord> records) {
        this.config = config;
        this.records = records;
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        records.add(actionRecord);
        return true;
    }
}
