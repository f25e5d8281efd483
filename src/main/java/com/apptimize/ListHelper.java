package com.apptimize;

// Hooks the item methods of the recycling list class (names hidden): an item bound is rebuilt,
// a layout or a scroll refreshes the items.
class ListHelper {
    private static final String BIND = "", LAYOUT = "", SCROLL = "";  // hidden

    ListHelper(ViewTrackerFactory factory) {
        Class<?> listClass = ViewGroupHelper.listClass();
        if (listClass == null || !RuntimeHooks.canRun()) {
            return;
        }
        RuntimeHooks.hookMethodsByName(listClass, BIND, new NodeEvaluator(factory));
        RuntimeHooks.hookMethodsByName(listClass, LAYOUT, new NodeRefreshHost(factory));
        RuntimeHooks.hookMethodsByName(listClass, SCROLL, new NodeRefreshHandler(factory));
    }
}
