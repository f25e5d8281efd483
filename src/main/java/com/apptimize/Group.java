/*
 * Holds one item's style values in an Entries wrapper. The wrapper copies the list into an
 * unmodifiable one, so later changes to the caller's list don't show.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// One item of a list value: its style entries.
class Group {
    final Entries variant;

    Group(List<VariantValue> values) {
        this.variant = new Entries(values);
    }

    static class Entries {
        final List<VariantValue> values;

        Entries(List<VariantValue> values) {
            this.values = Collections.unmodifiableList(new ArrayList<VariantValue>(values));
        }
    }
}
