package com.apptimize;

import android.view.View;

// A list item: its position is the item's, set after each rebind.
class ListTracker extends ViewNode {
    private ConfigNode source;

    ListTracker(View view, ConfigNode source, Integer position, ViewTrackerFactory factory) {
        super(view, source, position, factory);
        this.source = source;
    }

    @Override
    public void rebind(ConfigNode source, Integer position) {
        this.source = source;
        super.rebind(source, position);
    }

    void setExtraIdentifier(Integer position) {
        super.rebind(source, position);
    }
}
