/*
 * Tracks one weakly held Android view and its child views' trackers, and keeps the view in step
 * with configuration resolved from its source ConfigNode. refresh resolves the source's state
 * against a descriptor of the view and the current overrides. applyState then stores the result,
 * refreshes the children, dispatches request payloads, keeps the entries and attaches a click
 * delegate. The overrides map holds binding values; refreshFrom re-applies them on the UI thread
 * when the view's value differs, and recordOverride schedules them. toJson builds a snapshot of
 * the view's geometry, class, hierarchy, actions, properties and children.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements ViewTracker {
    final static String TAG = ViewNode.class.getSimpleName();

    /**
     * Filled once by the static block below and used only by fixed index as log text, JSON keys
     * and type names, so the order of entries must not change.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5, so the five keys
        // repeat; for example, the character at position 7 uses case 2. Interning lets equal
        // results share one instance.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 42;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    private final ViewPayloadReporter eventDispatcher;
    private final ViewTrackerFactory factory;
    private final ActivityDispatcher scheduler;
    /**
     * Supplies the per-view property records, the handler lookups for each variable name and the
     * resolution context.
     */
    final ViewEventRegistry propertyResolver;

    /**
     * Replaced as a whole by reload and updateChildren rather than edited in place.
     */
    private List<ViewTracker> children;
    /**
     * Set by freeze; after that, rebind keeps the old source and position, and refreshFrom does
     * nothing unless it is forced.
     */
    private boolean locked = false;
    /**
     * Maps each binding to the value to keep on the view; it is read when values are re-applied,
     * when a snapshot is built and when state is resolved.
     */
    Map<Binding<?, ?, ?>, Object> overrides;

    /**
     * Weak so this tracker does not keep the view alive; methods that read it return an empty
     * result or return early once it has been collected.
     */
    private final WeakReference<View> viewRef;
    private ConfigNode source;
    private Integer position;

    ConfigStore state;
    private Integer lastVersion = null;
    private List<ViewEntry> entries = new ArrayList<ViewEntry>();
    /**
     * True while applyOverrideValues runs, so recordOverride ignores setter calls made during that
     * pass.
     */
    boolean inUpdate = false;

    /**
     * Bindings whose recordOverride call is still running; a nested report of the same binding,
     * for example one caused by the refresh it triggers, is dropped.
     */
    private Set<Binding<?, ?, ?>> inProgress = new HashSet<Binding<?, ?, ?>>();

    public ViewNode(View view, ConfigNode source, Integer position, ViewTrackerFactory factory) {
        this.viewRef = new WeakReference<>(view);
        this.source = source;
        this.position = position;
        this.overrides = new HashMap<>();
        this.factory = factory;
        this.propertyResolver = factory.getStore();
        this.scheduler = factory.getConfig();
        this.eventDispatcher = factory.getLogger();

        this.children = new ArrayList<ViewTracker>();
        // Starting empty means the first applyState returns early when nothing matches this view.
        this.state = ConfigStore.empty();

        if (ViewTrackerFactory.instanceCount != 0) {
            BaseTask.sessionFlag = !BaseTask.sessionFlag;
        }
    }

    /**
     * Refreshes before rebuilding the child list, so the refresh reaches the old children and the
     * new ones are not refreshed by this call.
     */
    @Override
    public void reload() {
        refresh();

        children = collectChildren();
    }

    /**
     * A frozen node ignores the new source and position but still refreshes against its current
     * source.
     */
    @Override
    public void rebind(ConfigNode source, Integer position) {
        if (!locked) {
            this.source = source;
            this.position = position;
        }
        refresh();
    }

    @Override
    public void freeze() {
        locked = true;
    }

    /**
     * Returns empty once the view is gone; otherwise it resolves the source's state using a
     * descriptor built from the view's class and position, plus a context holding the store, the
     * view and the overrides.
     */
    private ConfigStore computeState() {
        View view = viewRef.get();
        if (view == null) {
            return ConfigStore.empty();
        }
        ConfigStore nodes = source.getState();
        ViewDescriptor descriptor = createDescriptor(view);
        return nodes.resolve(descriptor, new ViewContext(propertyResolver, view, overrides));
    }

    @Override
    public void refresh() {
        applyState(computeState());
    }

    private void applyState(ConfigStore newState) {
        // When old and new states are both empty there is nothing to refresh or dispatch, so
        // unmatched views do no work.
        if ((state.isEmpty() && newState.isEmpty())) {
            return;
        }

        // Logged before the assignment below, so the count is that of the previous state's
        // requests.
        DebugLogger.logWithStack(STRINGS[25] + position +
            STRINGS[24] + state.getRequests().size(),
            viewRef.get());
        // Must be assigned before the children refresh: children built in collectChildren get this
        // node as their source, so their computeState reads this new state.
        state = newState;

        for (ViewTracker child : children) {
            child.refresh();
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }

        for (Request r : state.getRequests()) {
            DebugLogger.logValue(STRINGS[26], r);
            eventDispatcher.dispatch(r.getPayload());
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }

        // Kept for firePrimaryEntries and fireSecondaryEntries, which dispatch from it later.
        entries = state.getEntries();

        // Runs on every applied state change, posting a ClickDelegateTask to the view.
        attachListener();

        lastVersion = newState.getVersion();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildSnapshot();
    }

    /**
     * Only a ViewGroup yields children; each tracker gets this node as source and the child index
     * as position, so the position tells siblings apart.
     */
    protected List<ViewTracker> collectChildren() {
        List<ViewTracker> result = new ArrayList<ViewTracker>();

        View view = viewRef.get();
        if (view == null) {
            return result;
        }

        if (view instanceof ViewGroup) {
            final int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; ++i) {
                if (factory.isUnsupportedView(((ViewGroup) view).getChildAt(i)) ||
                    ViewTrackerFactory.instanceCount != 0) {
                    result.add(factory.getOrCreateTracker(((ViewGroup) view).getChildAt(i), this,
                            i));
                }
                if (ViewTrackerFactory.instanceCount != 0) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the new child list, gathers every tracker reachable in the new tree, then walks the
     * old trees: old nodes missing from that set run refreshAll, and nodes still present skip it
     * but still visit their children.
     */
    @Override
    public void updateChildren() {
        List<ViewTracker> oldChildren = children;
        children = collectChildren();

        Set<ConfigNode> keepVisible = new HashSet<>();
        collectBindings(keepVisible);

        for (final ViewTracker child : oldChildren) {
            child.refreshFrom(false, keepVisible);
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }
    }

    /**
     * Depth-first; adds descendants but never this node itself, which is why updateChildren can
     * check old nodes against the result.
     */
    @Override
    public void collectBindings(Set<ConfigNode> collector) {
        for (ViewTracker child : children) {
            collector.add(child);
            child.collectBindings(collector);
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }
    }

    /**
     * Requires the scheduler to be resumed; returns an empty object if the view has been collected
     * and logs a warning when the store reports no properties for the view's class.
     */
    private JSONObject buildSnapshot() throws JSONException {
        scheduler.assertResumed();

        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject snapshot = describeView(view);

        JSONArray childJson = new JSONArray();
        JSONArray values = propertyResolver.collectForView(view);
        applyOverrides(view, values);
        if (values.length() == 0) {
            Logger.warn(TAG, STRINGS[21] + view.getClass().getName());
        }

        for (final ViewTracker child : children) {
            childJson.put(child.toJson());
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }

        snapshot.put(STRINGS[19], childJson);
        snapshot.put(STRINGS[20], values);

        return snapshot;
    }

    /**
     * For every property record, finds the binding for the view and the record's variable name,
     * then writes the overridden value if one exists, else the record's own value, under a
     * separate key of the same record.
     */
    private void applyOverrides(final View view, final JSONArray requests) throws JSONException {
        for (int i = 0; i < requests.length(); ++i) {
            JSONObject request = requests.getJSONObject(i);
            String variable = request.getString(STRINGS[2]);
            Binding binding = propertyResolver.findHandler(view, variable);
            Object value;
            boolean containsOverride = overrides.containsKey(binding);
            if (containsOverride) {
                value = overrides.get(binding);
                if (ViewTrackerFactory.instanceCount != 0) {
                    value = request.get(STRINGS[3]);
                }
            } else {
                value = request.get(STRINGS[3]);
            }

            request.put(STRINGS[1], value);
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }
    }

    @Override
    public ConfigStore getState() {
        return state;
    }

    /**
     * Appends this view's descriptor to the list the source returns, giving a root-to-leaf path; a
     * view three levels deep yields three descriptors.
     */
    @Override
    public List<ViewDescriptor> getHierarchy() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<ViewDescriptor>();
        }

        List<ViewDescriptor> result = source.getHierarchy();
        result.add(createDescriptor(view));
        return result;
    }

    protected ViewDescriptor createDescriptor(View view) {
        // The position passed in is the child index given by the parent, or the one set by rebind.
        return DescriptorFactory.create(view.getClass(), STRINGS[16], position);
    }

    private JSONObject describeView(View view) throws JSONException {
        // The screen offset is added to the left and top edges so that the reported coordinates
        // are screen positions rather than positions relative to the parent.
        Point offset = ViewUtils.getScreenPosition(view);

        JSONObject snapshot = new JSONObject();
        if (BuildSwitches.debugEnabled) {
            // The view's toString text is included only when debugging is switched on.
            snapshot.put(STRINGS[8], JSONObject.quote(view.toString()));
        }
        snapshot.put(STRINGS[10], view.getLeft() + offset.x);
        snapshot.put(STRINGS[13], view.getClass().getName());
        snapshot.put(STRINGS[12], ViewDescriptor.serialize(getHierarchy()));
        snapshot.put(STRINGS[7], listActions(view));
        snapshot.put(STRINGS[14], buildDetails(view));
        snapshot.put(STRINGS[6], view.getWidth());
        snapshot.put(STRINGS[9], view.getTop() + offset.y);
        snapshot.put(STRINGS[4], view.getHeight());
        snapshot.put(STRINGS[5], ViewUtils.isHidden(view));

        if (view instanceof ViewGroup) {
            snapshot.put(STRINGS[11], ChildrenSerializer.serialize((ViewGroup) view));
        }

        return snapshot;
    }

    private JSONObject buildDetails(View view) {
        return new ViewDetails(this, view);
    }

    /**
     * Lists one action when the view is clickable; otherwise the array is empty.
     */
    protected JSONArray listActions(View view) {
        JSONArray actions = new JSONArray();
        if (view.isClickable()) {
            actions.put(STRINGS[23]);
        }
        return actions;
    }

    @Override
    public void refreshFrom(boolean forceRefresh, Set<ConfigNode> keepVisible) {
        // A frozen node returns before visiting its children, so frozen subtrees are skipped as a
        // whole unless forced.
        if (locked && !forceRefresh) {
            return;
        }

        if (!keepVisible.contains(this)) {
            refreshAll();
        }

        for (final ViewTracker child : children) {
            child.refreshFrom(false, keepVisible);
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }
    }

    private void refreshAll() {
        // An empty exclusion set means every stored override is considered.
        applyOverrideValues(Collections.<Binding>emptySet());
    }

    /**
     * Must run on the UI thread. Values are not set here: each binding whose current value differs
     * from the stored one is posted to the view as a PropertyApplyRunnable.
     */
    private void applyOverrideValues(Collection<Binding> except) {
        scheduler.assertUiThread();
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The previous value is restored in finally rather than set to false, so a nested call
        // does not clear an outer call's flag, even on an early return.
        boolean previous = inUpdate;
        inUpdate = true;
        try {
            if (overrides.isEmpty()) {
                return;
            }

            Iterator<Map.Entry<Binding<?, ?, ?>, Object>> iter = overrides.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Binding<?, ?, ?>, Object> entry = iter.next();
                Binding binding = entry.getKey();
                if (!except.contains(binding) || ViewTrackerFactory.instanceCount != 0) {
                    boolean changed;
                    try {
                        changed = !DeepEquals.deepEquals(binding.getValue(view), entry.getValue());
                    } catch (GuardException ex) {
                        Logger.error(TAG, STRINGS[18] + binding.getName(), ex);
                        changed = true;
                    } catch (JSONException ex) {
                        Logger.error(TAG, STRINGS[17] + binding.getName(), ex);
                        changed = true;
                    }

                    if (changed) {
                        scheduler.postOnView(view, new PropertyApplyRunnable(this, binding, view, entry.getValue()));
                    }

                    if (ViewTrackerFactory.instanceCount != 0) {
                        break;
                    }
                }
            }
        } finally {
            inUpdate = previous;
        }
    }

    /**
     * Throws when ExecutionGuard refuses the call; bindings without a stored override and
     * collected views are ignored quietly.
     */
    private void scheduleOverride(final Binding<?, ?, ?> binding) {
        if (!ExecutionGuard.isPermitted()) {
            throw new IllegalStateException(STRINGS[15]);
        }
        if (!overrides.containsKey(binding)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.runSafely(new PendingOverrideTask(this, binding, view));
    }

    private void attachListener() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.runOnView(view, new ClickDelegateTask(this, view));
    }

    /**
     * Schedules the pending override before the refresh; the finally block removes the binding
     * from inProgress even if either step throws, so later reports are not blocked.
     */
    @Override
    public void recordOverride(Binding binding, Method set) {
        if (inUpdate || inProgress.contains(binding)) {
            return;
        }
        try {
            inProgress.add(binding);

            if (BuildSwitches.overrideLogging) {
                OverrideLogger.log(binding, set);
            }
            scheduleOverride(binding);
            refresh();
        } finally {
            inProgress.remove(binding);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void firePrimaryEntries() {
        // Dispatches only entries whose type matches one fixed table string; fireSecondaryEntries
        // does the same with another.
        for (final ViewEntry entry : entries) {
            if (entry.getType().equals(STRINGS[22])) {
                eventDispatcher.dispatch(entry.getPayload());
            }
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }
    }

    @Override
    public void fireSecondaryEntries() {
        for (final ViewEntry entry : entries) {
            if (entry.getType().equals(STRINGS[0])) {
                eventDispatcher.dispatch(entry.getPayload());
            }
            if (ViewTrackerFactory.instanceCount != 0) {
                break;
            }
        }
    }

}
