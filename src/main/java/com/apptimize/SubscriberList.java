/*
 * Immutable list consumed one item at a time. of copies the input, head gives the first item, and
 * tail returns a view without it, which is how SubscriberDispatchTask walks the subscribers in
 * turn.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// An immutable list taken one head at a time.
class SubscriberList<T> {
    private final List<T> items;

    private SubscriberList(List<T> items) {
        this.items = items;
    }

    static <T> SubscriberList<T> of(List<T> items) {
        return new SubscriberList<T>(Collections.unmodifiableList(new ArrayList<T>(items)));
    }

    boolean isEmpty() {
        return items.isEmpty();
    }

    T head() {
        // Throws IndexOutOfBoundsException on an empty list, so callers check isEmpty first.
        return items.get(0);
    }

    SubscriberList<T> tail() {
        // subList shares the backing list instead of copying it; on an empty list, subList(1, 0)
        // throws.
        return new SubscriberList<T>(items.subList(1, items.size()));
    }
}
