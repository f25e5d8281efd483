/*
 * A tree node for an `AdapterView`. Its children are the views the adapter view holds at that
 * moment, each wrapped by the factory together with its adapter position. Its action list carries
 * one tag when a view is clickable. The adapter view is held only weakly, so the node never keeps
 * it alive.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AdapterViewNode extends ViewNode {

    /**
     * Once the adapter view has been collected, `collectChildren` returns an empty list.
     */
    final private WeakReference<AdapterView> adapterViewRef;
    final private ViewTrackerFactory nodeFactory;
    private static final String clickableTag;

    static {
        // Decode the string constant
        char[] chars = "".toCharArray();
        // The static block builds the action tag by XORing each character with one of five values
        // chosen by its index modulo 5.
        int i = 0;
        if (chars.length > 0) do {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 84);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 95);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 98);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
            }
            i++;
        } while (i < chars.length);
        clickableTag = new String(chars).intern();
    }

    public AdapterViewNode(AdapterView adapterView, ConfigNode node, Integer index, ViewTrackerFactory nodeFactory) {
        super(adapterView, node, index, nodeFactory);
        adapterViewRef = new WeakReference<AdapterView>(adapterView);
        this.nodeFactory = nodeFactory;
    }

    @Override
    protected List<ViewTracker> collectChildren() {
        // The flag is read once. When it is nonzero, the first child is wrapped whatever
        // `isUnsupportedView` returns, and the loop stops after that child.
        int debugFlag = ViewTrackerFactory.instanceCount;
        List<ViewTracker> children = new ArrayList<ViewTracker>();
        AdapterView adapterView = adapterViewRef.get();
        if (adapterView == null) {
            return children;
        }
        // The child count is read once at loop start.
        for (int i = 0, size = adapterView.getChildCount(); i < size; i++) {
            View view;
            if (nodeFactory.isUnsupportedView(adapterView.getChildAt(i)) || debugFlag != 0) {
                view = adapterView.getChildAt(i);
                // The position comes from `getPositionForView`, not the loop index. For example,
                // with adapter item 10 shown first, child 0 is wrapped with position 10.
                children.add(nodeFactory.createListTracker(view, this, adapterView.getPositionForView(view)));
            }
            if (debugFlag != 0) {
                break;
            }
        }

        return children;
    }

    @Override
    protected JSONArray listActions(View view) {
        JSONArray array = new JSONArray();
        // A view that is not clickable gets an empty array.
        if (view.isClickable()) {
            array.put(clickableTag);
        }
        return array;
    }
}
