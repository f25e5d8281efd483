/*
 * Appends a Variant to the shared entries list for each action record visited, built from the
 * record's id and audience rules.
 */
package com.apptimize;

import java.util.List;

// Collects a dashboard entry per variant record of a tree.
class VariantEntryCollector extends EventHandlerBase {
    final TrackEvent config;
    final List<Variant> entries;

    VariantEntryCollector(TrackEvent config, List<Variant> entries) {
        this.config = config;
        this.entries = entries;
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        entries.add(new Variant(actionRecord.getId(), actionRecord.getAudienceRules()));
        return true;
    }
}
