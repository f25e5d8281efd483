package com.apptimize;

import java.util.ArrayList;

// The path of an untracked activity root: its one descriptor.
final class ActivityChildList extends ArrayList<ViewDescriptor> {
    ActivityChildList(ViewTreeTracker tracker, ViewDescriptor path) {
        add(path);
    }
}
