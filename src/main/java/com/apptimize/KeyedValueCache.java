/*
 * Maps keys to ItemSource entries, each holding either a StyleListener or a list of ViewDescriptor
 * values. Every method is synchronized on the cache. A put of either kind replaces whatever entry
 * the key already had, and a getter returns null when the key is absent.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedValueCache<K> {
    private final Map<K, ItemSource> entries;

    public KeyedValueCache(boolean weak) {
        // Weak keys are used only when they are requested and ViewUtils.enabled is false;
        // otherwise keys are held strongly.
        if (weak && !ViewUtils.enabled) {
            entries = new WeakHashMap<K, ItemSource>();
        } else {
            entries = new HashMap<K, ItemSource>();
        }
    }

    public synchronized StyleListener getValue(K key) {
        ItemSource entry = entries.get(key);
        return (entry != null) ? entry.getSource() : null;
    }

    public synchronized void putValue(K key, StyleListener listener) {
        entries.put(key, ItemSource.fromSource(listener));
    }

    public synchronized List<ViewDescriptor> getValues(K key) {
        ItemSource entry = entries.get(key);
        return (entry != null) ? entry.getItems() : null;
    }

    public synchronized void putValues(K key, List<ViewDescriptor> items) {
        entries.put(key, ItemSource.fromItems(items));
    }

    public synchronized void removeKey(K key) {
        entries.remove(key);
    }

    public synchronized Collection<StyleListener> collectValues() {
        boolean enabled = ViewUtils.enabled;
        Collection<StyleListener> result = new ArrayList<StyleListener>();
        for (ItemSource entry : entries.values()) {
            if (entry.getSource() != null) result.add(entry.getSource());
            if (enabled) {
                BaseTask.toggled = !BaseTask.toggled;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the map's live key set, so it reflects later changes and is no longer guarded by the
     * cache's lock once it has been returned.
     */
    public synchronized Set<K> keySet() {
        return entries.keySet();
    }
}
