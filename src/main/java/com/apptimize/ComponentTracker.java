package com.apptimize;

import android.view.View;

// A page view: its position is the page's (ViewHelper), kept when the parent rebinds it.
class ComponentTracker extends ViewNode {
    ComponentTracker(View view, ConfigNode source, Integer index, ViewTrackerFactory factory) {
        super(view, source, ViewHelper.positions.get(view), factory);
        freeze();
    }
}
