/*
 * Holds view descriptors from one of two origins: a live StyleListener, asked again on every
 * getItems call, or a fixed list copied when the object is built. The two factory methods each set
 * one origin and leave the other null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ItemSource {
    private final StyleListener source;
    private final List<ViewDescriptor> items;

    public ItemSource(StyleListener source, List<ViewDescriptor> items) {
        boolean compiling = ViewUtils.enabled;
        this.source = source;
        // The copy keeps later changes to the caller's list from showing here; a null list stays
        // null.
        this.items = items == null ? null : new ArrayList<ViewDescriptor>(items);
        if (BaseTask.controlFlag) {
            ViewUtils.enabled = !compiling;
        }
    }

    public static ItemSource fromSource(StyleListener source) {
        return new ItemSource(source, null);
    }

    public static ItemSource fromItems(List<ViewDescriptor> items) {
        return new ItemSource(null, items);
    }

    public StyleListener getSource() {
        return source;
    }

    public List<ViewDescriptor> getItems() {
        // A non-null source always wins, even when a list was also passed to the constructor.
        if (getSource() != null) {
            return getSource().getItems();
        } else {
            return items;
        }
    }
}
