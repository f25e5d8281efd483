package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONArray;

final class ChildrenSerializer {
    // the class names of the group's children, in order
    static JSONArray serialize(ViewGroup group) {
        JSONArray children = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.put(group.getChildAt(i).getClass().getName());
        }
        return children;
    }
}
