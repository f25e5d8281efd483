package com.apptimize;

import android.view.View;

// Recognises the recycling list containers (class name hidden).
class ViewGroupHelper {
    private static final String LIST_CLASS = "";  // hidden
    final TaskQueue taskQueue;

    ViewGroupHelper(TaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    static Class<?> listClass() {
        try {
            return Class.forName(LIST_CLASS);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static boolean isTrackableViewGroup(View view) {
        Class<?> listClass = listClass();
        return listClass != null && listClass.isInstance(view);
    }
}
