/*
 * Tracks a recycling list container: each child that the factory accepts becomes a list-item
 * tracker, tagged with its index among the group's children.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// A recycling list container: its children are list items.
class ViewGroupTracker extends ViewNode {
    private final ViewTrackerFactory nodeFactory;

    ViewGroupTracker(ViewGroup view, ConfigNode source, Integer position, ViewTrackerFactory factory) {
        super(view, source, position, factory);
        this.nodeFactory = factory;
    }

    /**
     * Rebuilds the list from the live children on every call. The position passed is the raw child
     * index, so skipped children leave gaps: if only children 0 and 2 pass the check, the trackers
     * get positions 0 and 2. A cleared reference or a view that is not a ViewGroup yields an empty
     * list.
     */
    @Override
    protected List<ViewTracker> collectChildren() {
        List<ViewTracker> children = new ArrayList<ViewTracker>();
        View view = getViewRef().get();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (nodeFactory.isUnsupportedView(group.getChildAt(i))) {
                    children.add(nodeFactory.createListTracker(group.getChildAt(i), this, i));
                }
            }
        }
        return children;
    }
}
