/*
 * Both methods synchronize on the queue, and items() returns a copy.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the most recent items, dropping the oldest beyond the capacity.
 */
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // Example: with capacity 3 holding a, b, c, adding d removes a and leaves b, c, d.
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    synchronized List<T> items() {
        return new ArrayList<T>(items);
    }
}
