package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class ItemSource {
    private final ItemProvider source;
    private final List<Item> items;

    public ItemSource(ItemProvider source, List<Item> todoItemSources) {
        boolean compiling = ViewUtils.enabled;
        this.source = source;
        this.items = todoItemSources == null ? null : new ArrayList<Item>(todoItemSources);
        if (Settings.controlFlag) {
            ViewUtils.enabled = !compiling;
        }
    }

    public static ItemSource fromSource(ItemProvider source) {
        return new ItemSource(source, null);
    }

    public static ItemSource fromItems(List<Item> todoItemSources) {
        return new ItemSource(null, todoItemSources);
    }

    public ItemProvider getSource() {
        return source;
    }

    public List<Item> getItems() {
        if (getSource() != null) {
            return getSource().getItems();
        } else {
            return items;
        }
    }
}
