/*
 * Ties one tracked screen root to its resolved style config. It keeps the root's path descriptors,
 * resolves the incoming ConfigStore along them, and builds or refreshes the ViewTracker of a
 * weakly held root view. The three factories build the path from the activity, fragment or indexed
 * object class and call the shared constructor, which applies the config at once. Later, apply
 * replaces the path and applyConfig re-resolves. toJson, refreshFrom and collectBindings delegate
 * to the root tracker when one exists.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// The root of a tracked screen (activity, fragment or popup, object): its path and the tracker of its root view.
public class StyleListener implements ConfigNode {
    private static final String KEY = "";  // hidden path key
    /**
     * Path from the config root to this screen; the constructor and apply each leave exactly one
     * descriptor in it.
     */
    private final List<ViewDescriptor> items = new ArrayList<ViewDescriptor>();
    /**
     * Weak, so this listener does not keep a screen's views alive; once the view is cleared,
     * applyConfig updates only the resolved state.
     */
    private final WeakReference<View> rootRef;
    private final ViewTrackerFactory factory;
    private ConfigStore state = ConfigStore.empty();
    private ViewTracker root;

    private StyleListener(ViewDescriptor path, View rootView, ConfigStore store, ViewTrackerFactory factory) {
        items.add(path);
        this.rootRef = new WeakReference<View>(rootView);
        this.factory = factory;
        // Resolves right away, so a tracker exists from construction whenever the view is still
        // reachable.
        applyConfig(store);
    }

    static StyleListener forActivity(Activity activity, ConfigStore store, ViewTrackerFactory factory) {
        return new StyleListener(PathBuilder.build(KEY, activity.getClass(), null), ViewUtils.getRootView(activity),
                store, factory);
    }

    static StyleListener forFragment(ValueKey key, Activity host, View rootView, ConfigStore store,
                                     ViewTrackerFactory factory) {
        // The path is built from the fragment's class together with its host activity's class.
        return new StyleListener(PathBuilder.build(KEY, key.getValue().getClass(), host.getClass()), rootView,
                store, factory);
    }

    static StyleListener forObject(Object object, View rootView, Integer index, ConfigStore store,
                                   ViewTrackerFactory factory) {
        return new StyleListener(PathBuilder.buildIndexed(KEY, object.getClass(), null, index), rootView,
                store, factory);
    }

    // Resolves the styles for this root and (re)builds the tree of its root view
    void applyConfig(ConfigStore store) {
        ConfigStore resolved = store;
        for (ViewDescriptor descriptor : items) {
            // Each descriptor narrows the store one level; with the single descriptor this loop
            // makes one resolve call.
            resolved = resolved.resolve(descriptor, null);
        }
        state = resolved;
        View view = rootRef.get();
        if (view != null) {
            // Looked up before getOrCreateTracker so that children are updated only when a tracker
            // already existed; a freshly created tracker is left as created.
            ViewTracker existing = factory.getTracker(view);
            root = factory.getOrCreateTracker(view, this, null);
            if (existing != null) {
                root.updateChildren();
            }
        }
    }

    // The root now stands at another path (a page at a new position)
    void apply(ViewDescriptor path, ConfigStore store) {
        items.clear();
        items.add(path);
        applyConfig(store);
    }

    // The root path and the descriptor of every tracked view
    List<ViewDescriptor> snapshot() {
        // Starts with the root path, then adds the last descriptor of each bound node's hierarchy
        // in collection order. The LinkedHashSet drops duplicate nodes, and nodes with an empty
        // hierarchy add nothing.
        List<ViewDescriptor> result = new ArrayList<ViewDescriptor>(items);
        Set<ConfigNode> nodes = new LinkedHashSet<ConfigNode>();
        collectBindings(nodes);
        for (ConfigNode node : nodes) {
            List<ViewDescriptor> path = node.getHierarchy();
            if (!path.isEmpty()) {
                result.add(path.get(path.size() - 1));
            }
        }
        return result;
    }

    List<ViewDescriptor> getItems() {
        // Returns the live list, whereas getHierarchy returns a copy.
        return items;
    }

    @Override
    public JSONObject toJson() {
        try {
            // Before a tracker exists this returns an empty object; a JSON failure is logged with
            // the path and also yields an empty object.
            return root == null ? new JSONObject() : root.toJson();
        } catch (JSONException e) {
            Logger.error(ViewTreeTracker.TAG, String.valueOf(items), e);
            return new JSONObject();
        }
    }

    @Override
    public List<ViewDescriptor> getHierarchy() {
        return new ArrayList<ViewDescriptor>(items);
    }

    @Override
    public void refreshFrom(boolean forceRefresh, Set<ConfigNode> keepVisible) {
        if (root != null) {
            root.refreshFrom(forceRefresh, keepVisible);
        }
    }

    @Override
    public ConfigStore getState() {
        return state;
    }

    @Override
    public void collectBindings(Set<ConfigNode> collector) {
        if (root != null) {
            collector.add(root);
            root.collectBindings(collector);
        }
    }
}
