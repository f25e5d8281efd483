/*
 * Checks action records against a fixed set of IDs: convert yields true when the record's ID is in
 * the set, and hasIds reports whether the set holds any IDs.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends FilterBase<ActionRecord, Boolean> {
    private final Set<Long> ids;

    public IdSetFilter(Set<Long> ids) {
        super(ActionRecord.class, false);
        this.ids = ids;
    }

    public boolean isEnabled() {
        return getValue();
    }

    public boolean hasIds() {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean convert(ActionRecord action) {
        return ids.contains(action.getId());
    }
}
