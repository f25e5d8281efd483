package com.apptimize;

import java.lang.reflect.Method;

// The tracker of one view.
public interface ViewTracker extends ConfigNode {
    // resolves the node and rebuilds its children
    void reload();

    void rebind(ConfigNode source, Integer position);

    // keeps source and position when the parent rebinds
    void freeze();

    void refresh();

    // re-collects the children after the view group changed
    void updateChildren();

    // the app called a hooked setter of the view
    void recordOverride(Binding binding, Method set);

    void firePrimaryEntries();

    void fireSecondaryEntries();
}
