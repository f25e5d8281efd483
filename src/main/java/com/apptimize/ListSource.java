/*
 * Data source whose value is a fixed list of groups, alongside the base percentage and activation
 * time.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A list value source: groups of style entries.
public class ListSource extends DataSource {
    private final List<Group> value;

    ListSource(double percentage, long activationTime, List<Group> value) {
        super(percentage, activationTime);
        // Copying and then wrapping hides later changes to the caller's list, and any attempt to
        // modify the list returned by getValue throws.
        this.value = Collections.unmodifiableList(new ArrayList<Group>(value));
    }

    @Override
    public Iterable<Group> getValue() {
        return value;
    }
}
