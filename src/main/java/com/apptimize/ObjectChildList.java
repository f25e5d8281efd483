package com.apptimize;

import java.util.ArrayList;

// The path of an untracked object root: its one descriptor.
final class ObjectChildList extends ArrayList<ViewDescriptor> {
    ObjectChildList(ViewTreeTracker tracker, ViewDescriptor path) {
        add(path);
    }
}
