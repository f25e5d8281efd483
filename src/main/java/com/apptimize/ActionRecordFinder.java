/*
 * Visitor that stores the variant record whose variant id matches into the shared reference and
 * returns false there. Other records return true and leave the reference untouched, so it keeps
 * its prior value when nothing matches.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Finds the variant record with an id; returns false once found.
class ActionRecordFinder extends EventHandlerBase {
    final TrackEvent config;
    final long id;
    final AtomicReference<ActionRecord> found;

    ActionRecordFinder(TrackEvent config, long id, AtomicReference<ActionRecord> found) {
        this.config = config;
        this.id = id;
        this.found = found;
    }

    @Override
    public void visit(Element element) {
    }

    @Override
    public boolean visit(ActionRecord actionRecord) {
        if (actionRecord.getVariantId() != id) {
            return true;
        }
        found.set(actionRecord);
        return false;
    }
}
