/*
 * Loads the list container class once, when this class is initialised, and tests views against it.
 * If the class cannot be loaded, listClass stays null and no view counts as trackable.
 */
package com.apptimize;

import android.view.View;

// Recognises the recycling list containers (class name hidden).
class ViewGroupHelper {
    private static final String LIST_CLASS = "";  // hidden
    private static final Class<?> listClass = load();
    final TaskQueue taskQueue;

    ViewGroupHelper(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    private static Class<?> load() {
        try {
            return Class.forName(LIST_CLASS);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static Class<?> listClass() {
        return listClass;
    }

    static boolean isTrackableViewGroup(View view) {
        // The null check comes first, so after a failed load every view gets false and isInstance
        // is never called on null.
        return listClass != null && listClass.isInstance(view);
    }
}
