package com.apptimize;

import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Hooks the page-creating method of the paging adapter class (names hidden) with MapPutHandler, which
// keeps each created page's position and tells the position listeners.
class ViewHelper {
    private static final String TAG = ViewHelper.class.getSimpleName();
    private static final String ADAPTER_CLASS = "", CREATE_PAGE = "";  // hidden
    static final Map<Object, Integer> positions = Collections.synchronizedMap(new WeakHashMap<Object, Integer>());
    final List<PositionListener> positionListeners = new CopyOnWriteArrayList<PositionListener>();
    final ViewTrackerFactory factory;
    final TaskQueue taskQueue;
    private Class<?> adapterClass;
    private boolean hooked;

    ViewHelper(ViewTrackerFactory factory, ClassLoader classLoader, TaskQueue taskQueue) {
        this.factory = factory;
        this.taskQueue = taskQueue;
        try {
            adapterClass = classLoader.loadClass(ADAPTER_CLASS);
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, String.valueOf(e));
        }
    }

    // Installs the hook before the first view is tracked
    synchronized void prepare(View view) {
        if (!hooked && adapterClass != null && RuntimeHooks.canRun()) {
            hooked = true;
            RuntimeHooks.hookMethodsByName(adapterClass, CREATE_PAGE, new MapPutHandler(this));
        }
    }

    // a page view created by a paging adapter
    static boolean isComponent(View view) {
        return positions.containsKey(view);
    }

    void addListener(PositionListener listener) {
        positionListeners.add(listener);
    }
}
