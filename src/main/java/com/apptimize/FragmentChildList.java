package com.apptimize;

import java.util.ArrayList;

// The path of an untracked fragment root: its one descriptor.
final class FragmentChildList extends ArrayList<ViewDescriptor> {
    FragmentChildList(ViewTreeTracker tracker, ViewDescriptor path) {
        add(path);
    }
}
