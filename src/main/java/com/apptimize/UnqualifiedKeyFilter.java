/*
 * Accepts a map entry only when KeyScope.DEFAULT.getUnqualifiedKey returns null for its key.
 */
package com.apptimize;

import java.util.Map;

final class UnqualifiedKeyFilter implements EntryFilter {

    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return KeyScope.DEFAULT.getUnqualifiedKey(entry.getKey()) == null;
    }
}
