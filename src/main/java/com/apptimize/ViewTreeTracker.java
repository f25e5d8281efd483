/*
 * Models an app's screens as nodes for activities, fragments and other objects. Each node is
 * cached per key alongside a list of view descriptors built from a path. The constructor wires a
 * listener registry, event registry, node factory and binding modules, and registers callbacks
 * with the UI watcher, event hub and message dispatcher. Most node and child accessors first call
 * `dispatcher.assertResumed`, and the activity ones also `checkActivity`, so they expect the
 * dispatcher's current activity state. JSON style changes pass through image loading into a
 * style-apply task, and `reportListener.flush` runs after each update batch.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeTracker {
    /**
     * Table slots 0, 4 and 5 label activity, fragment and object paths. Slots 1 and 3 are JSON
     * keys for the id and style array, and slot 2 is the log text for a bad update.
     */
    private static final String[] strings;
    static {
        // Decode the string table
        String[] keys = {"", "", "", "", "", ""};
        String[] s = new String[keys.length];
        for (int n = 0; n < keys.length; n++) {
            char[] chars = keys[n].toCharArray();
            int i = 0;
            if (chars.length > 0) do {
                switch (i % 5) {
                    case 0:
                        chars[i] = (char) (chars[i] ^ 96);
                        break;
                    case 1:
                        chars[i] = (char) (chars[i] ^ 31);
                        break;
                    case 2:
                        chars[i] = (char) (chars[i] ^ 37);
                        break;
                    case 3:
                        chars[i] = (char) (chars[i] ^ 84);
                        break;
                    default:
                        chars[i] = (char) (chars[i] ^ 112);
                        break;
                }
                i++;
            } while (i < chars.length);
            s[n] = new String(chars).intern();
        }
        strings = s;
    }

    static final String TAG = ViewTreeTracker.class.getSimpleName();
    /**
     * Each cache keeps two things per key: a node, read with `getValue`, and a descriptor list,
     * read with `getValues`. They are filled independently.
     */
    private final KeyedValueCache<Activity> activityCache = new KeyedValueCache<Activity>(true);
    final KeyedValueCache<Object> objectCache = new KeyedValueCache<Object>(true);
    KeyedValueCache<ValueKey> fragmentCache = new KeyedValueCache<ValueKey>(false);

    final ActivityDispatcher dispatcher;
    private ViewEventRegistry sdkHub;
    private final ViewPayloadReporter lifecycleHelper;
    private ListenerRegistry listenerRegistry;
    final Listener reportListener;
    ImageLoader imageLoader;
    final EventHub eventHub;
    ConfigStore configStore = ConfigStore.getInstance();
    final ViewTrackerFactory nodeFactory;
    final boolean restrictToVisible;

    private ListenerAdapter viewListener = null;

    /**
     * When this flag is nonzero, the loops in `describeActivity` and `getFragments` stop after
     * their first item, and each construction flips `BaseTask.toggled`.
     */
    public static int debugFlag = 0;
    /**
     * Weak keys let a screen's remembered state disappear once the screen itself is collected.
     */
    final Map<Object, Boolean> activityStates = new WeakHashMap<>();

    /**
     * Registers each binding module on the hub. Resources are taken from the image loader, which
     * is also handed to the drawable and image view bindings.
     */
    private static void initModules(ViewEventRegistry hub, ImageLoader imageLoader) {
        Resources resources = imageLoader.getResources();

        ResourceBindings.register(hub, resources);
        DrawableBindings.register(hub, resources, imageLoader);
        ViewBindings.register(hub);
        ScrollViewBindings.register(hub);
        CoreBindings.register(hub);
        WidgetBindings.register(hub);
        AutoCompleteTextViewBindings.registerBindings(hub);
        LayoutBindings.register(hub);
        ProgressBarBinder.register(hub);
        ControlBindings.register(hub);
        NumberPickerBindings.registerBindings(hub);
        ImageViewBindings.register(hub, imageLoader);
    }

    public ViewTreeTracker(ClassLoader classLoader, final UiWatcher uiWatcher,
                           final MessageDispatcher messageDispatcher, final TaskQueue context, EventHub eventHub,
                           ActivityDispatcher dispatcher, ImageLoader imageLoader,
                           boolean restrictToVisible) {
        int debugFlag = ViewTreeTracker.debugFlag;
        this.dispatcher = dispatcher;
        this.imageLoader = imageLoader;
        this.eventHub = eventHub;

        listenerRegistry = new ListenerRegistry(dispatcher, context);
        listenerRegistry.addListener(new RegistryCallback(this, null));
        
        sdkHub = new ViewEventRegistry();
        lifecycleHelper = new ViewPayloadReporter(this);
        // The factory is built on `sdkHub` and then set as that hub's listener before the binding
        // modules are registered.
        nodeFactory = new ViewTrackerFactory(classLoader, sdkHub, dispatcher, lifecycleHelper, context);
        this.restrictToVisible = restrictToVisible;
        sdkHub.setListener(nodeFactory);
        initModules(sdkHub, imageLoader);

        // `reportListener` must exist before `imageLoader.setListener` below, which receives it.
        reportListener = new Listener(this, messageDispatcher, context.getRegistry(), dispatcher);
        if (uiWatcher != null) {
            uiWatcher.addListener(new UiWatcherCallback(this, null));
        }

        if (messageDispatcher != null) {
            messageDispatcher.setHandler(getListener());
        }

        imageLoader.setListener(reportListener);

        // The config is applied right away only if the event hub already has a state. Otherwise
        // nothing is applied during construction.
        if (eventHub.getCurrentState() != null) {
            refreshAsync(false);
        }

        eventHub.addListener(new EventHubCallback(this, null));

        // The extra runtime callbacks are added only while `RuntimeHooks.isRunning`, and the UI
        // one also needs a watcher.
        if (RuntimeHooks.isRunning()) {
            if (uiWatcher != null) {
                uiWatcher.addListener(new RuntimeUiCallback(this, null));
            }
            nodeFactory.getViewHelper().addListener(new NodeEventListener(this));
        }
        // Each construction with the flag set toggles `BaseTask.toggled`, so two such
        // constructions restore its value. That flag decides whether `ActionMessage` advances its
        // counter.
        if (debugFlag != 0) {
            BaseTask.toggled = !BaseTask.toggled;
        }
    }

    /**
     * The apply runs through `dispatcher.runSafely`, with `postDeferred` passed on to the task.
     * `refresh` passes true and the constructor passes false.
     */
    void refreshAsync(boolean postDeferred) {
        dispatcher.runSafely(new ConfigApplyRunnable(this, postDeferred));
    }

    /**
     * Returns an empty array when `shouldTrack` rejects the activity. Otherwise it returns the
     * activity node's JSON followed by each cached fragment node's JSON, so one activity with two
     * fragments gives three entries.
     */
    public JSONArray describeActivity(Activity act) {
        int debugFlag = ViewTreeTracker.debugFlag;
        dispatcher.checkActivity(act);
        dispatcher.assertResumed();
        JSONArray result = new JSONArray();
        if (shouldTrack(act)) {
            StyleListener root = getActivityNode(act);
            JSONObject activityJson = root.toJson();
            result.put(activityJson);

            // The fragment nodes are copied into a new list first, so the loop does not iterate
            // the cache's own collection while `toJson` runs.
            List<StyleListener> fragments = new ArrayList<StyleListener>(fragmentCache.collectValues());
            for (StyleListener fragment : fragments) {
                JSONObject fragmentJson = fragment.toJson();
                result.put(fragmentJson);
                if (debugFlag != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Creates at most one node per activity. Later calls return the cached node until that cache
     * entry changes.
     */
    StyleListener getActivityNode(Activity host) {
        dispatcher.checkActivity(host);
        dispatcher.assertResumed();
        StyleListener activeNode = activityCache.getValue(host);
        if (activeNode != null) {
            return activeNode;
        }
        StyleListener node = StyleListener.forActivity(host, configStore, nodeFactory);
        activityCache.putValue(host, node);
        return node;
    }

    /**
     * Fragment nodes are cached by `ValueKey`, and the host and root view are used only when the
     * node is first built.
     */
    StyleListener getFragmentNode(Activity host, ValueKey key, View rootView) {
        dispatcher.assertResumed();
        StyleListener fragmentNode = fragmentCache.getValue(key);
        if (fragmentNode != null) {
            return fragmentNode;
        }
        StyleListener node = StyleListener.forFragment(key, host, rootView, configStore, nodeFactory);
        fragmentCache.putValue(key, node);
        return node;
    }

    /**
     * Object nodes are cached by the object itself. `rootView` and `offset` matter only on the
     * first call for that object.
     */
    final StyleListener getObjectNode(Object object, View rootView, Integer offset) {
        dispatcher.assertResumed();
        StyleListener valueNode = objectCache.getValue(object);
        if (valueNode != null) {
            return valueNode;
        }
        StyleListener node = StyleListener.forObject(object, rootView, offset, configStore, nodeFactory);
        objectCache.putValue(object, node);
        return node;
    }

    final List<ViewDescriptor> getActivityChildren(Activity activity) {
        dispatcher.checkActivity(activity);
        dispatcher.assertResumed();
        List<ViewDescriptor> activityChildren = activityCache.getValues(activity);
        if (activityChildren != null) {
            return activityChildren;
        }
        // An activity path has no host class. A fragment path adds the host activity class, and an
        // object path adds the position index.
        ViewDescriptor path = PathBuilder.build(strings[0], activity.getClass(), null);
        List<ViewDescriptor> container = new ActivityChildList(this, path);
        activityCache.putValues(activity, container);
        return container;
    }

    List<ViewDescriptor> getFragmentChildren(Activity host, ValueKey fragmentKey) {
        dispatcher.assertResumed();
        List<ViewDescriptor> fragmentChildren = fragmentCache.getValues(fragmentKey);
        if (fragmentChildren != null) {
            return fragmentChildren;
        }
        ViewDescriptor viewPath = PathBuilder.build(strings[4], fragmentKey.getValue().getClass(), host.getClass());
        List<ViewDescriptor> container = new FragmentChildList(this, viewPath);
        fragmentCache.putValues(fragmentKey, container);
        return container;
    }

    List<ViewDescriptor> getObjectChildren(Object inputKey, Integer positionIndex) {
        dispatcher.assertResumed();
        List<ViewDescriptor> cachedChildren = objectCache.getValues(inputKey);
        if (cachedChildren != null) {
            return cachedChildren;
        }
        ViewDescriptor path = PathBuilder.buildIndexed(strings[5], inputKey.getClass(), null, positionIndex);
        List<ViewDescriptor> container = new ObjectChildList(this, path);
        objectCache.putValues(inputKey, container);
        return container;
    }

    /**
     * Returns the wrapped value of every fragment key. A nonzero debug flag limits this to one
     * item.
     */
    public List<Object> getFragments() {
        int debugFlag = ViewTreeTracker.debugFlag;
        List<Object> result = new ArrayList<Object>();
        for (ValueKey key : fragmentCache.keySet()) {
            result.add(key.getValue());
            if (debugFlag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * The list is ordered activities first, then fragments, then objects.
     */
    final List<StyleListener> getAllNodes() {
        List<StyleListener> result = new ArrayList<StyleListener>();
        result.addAll(activityCache.collectValues());
        result.addAll(fragmentCache.collectValues());
        result.addAll(objectCache.collectValues());
        return result;
    }

    /**
     * Must be called on the UI thread, and always requests a deferred apply.
     */
    final void refresh() {
        dispatcher.assertUiThread();
        refreshAsync(true);
    }

    final void scheduleClear() {
        dispatcher.runDeferred(new CacheFlushRunnable(this));
    }

    /**
     * A missing id string does not throw. A missing or malformed style array throws, is logged,
     * and skips image loading, but `flush` still runs in both cases. The config revision is read
     * before loading starts and handed to the style task with the parsed styles.
     */
    void applyJsonUpdate(Activity activity, JSONObject changes) {
        dispatcher.checkActivity(activity);
        dispatcher.assertResumed();
        String id = changes.optString(strings[1]);
        reportListener.setId(id);
        try {
            final List<VariantValue> styles = VariantValue.fromJsonArray(changes.getJSONArray(strings[3]));
            Integer revision = configStore.getRevision();
            imageLoader.loadUris(styles, new StyleApplyRunnable(this, revision, styles));
        } catch (JSONException e) {
            Logger.logException(TAG, strings[2], e);
        }
        reportListener.flush();
    }

    void applyJson(JSONObject changes) {
        reportListener.update(changes);
    }

    /**
     * Each call adds a new layout listener and a new scroll listener, so calling it twice for one
     * view registers two of each. A null node skips the config apply but still flushes.
     */
    void attachListeners(StyleListener node, View view) {
        dispatcher.assertResumed();
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutListener(this));
            viewTreeObserver.addOnScrollChangedListener(new ScrollListener(this));
        }
        if (node != null) {
            node.applyConfig(configStore);
        }
        reportListener.flush();
    }

    final void flush() {
        reportListener.flush();
    }
    
    final void onActivityStarted(Activity activity) {
        // The activity is attached before the queue is drained, so the queued start task runs with
        // it in place.
        dispatcher.attachActivity(activity);
        dispatcher.drainQueue(new ActivityStartRunnable(this));
    }

    /**
     * Only deactivates the activity's descriptors in the event hub. The cached node and list
     * entries are left in place.
     */
    final void onActivityDestroyed(Activity activity) {
        List<ViewDescriptor> paths = activityCache.getValues(activity);
        if (paths != null) {
            eventHub.deactivate(paths);
        }
    }

    final void onActivityStopped(Activity activity) {
        dispatcher.detachActivity(activity);
    }

    /**
     * Stores the `shouldTrack` result as it stands at the moment of this call.
     */
    void rememberState(Object screen, Activity host) {
        activityStates.put(screen, shouldTrack(host));
    }

    /**
     * A removed object's descriptors are released in the event hub, while a detached object's are
     * only deactivated.
     */
    void onObjectRemoved(Object key) {
        List<ViewDescriptor> paths = objectCache.getValues(key);
        if (paths != null) {
            eventHub.release(paths);
        }
    }

    void scheduleObjectAdd(Object host, View rootView, Integer position) {
        dispatcher.runDeferred(new ViewAttachRunnable(this, host, rootView, position));
    }

    void onObjectDetached(Object target) {
        List<ViewDescriptor> events = objectCache.getValues(target);
        if (events != null) {
            eventHub.deactivate(events);
        }
    }

    void onFragmentViewAdded(ValueKey key, View popupRoot) {
        dispatcher.drainQueue(new PopupVisibilityCallback(this, key, popupRoot));
    }

    /**
     * The fragment's descriptors are deactivated before the dismiss callback is queued for
     * draining.
     */
    void onFragmentRemoved(ValueKey fragmentInfo) {
        List<ViewDescriptor> paths = fragmentCache.getValues(fragmentInfo);
        if (paths != null) {
            eventHub.deactivate(paths);
        }
        dispatcher.drainQueue(new PopupDismissCallback(this, fragmentInfo));
    }

    /**
     * Every activity is tracked unless `restrictToVisible` is set. In that case only activities
     * `AppUtils.isExplicitlyEnabled` accepts are tracked.
     */
    boolean shouldTrack(Activity host) {
        return !restrictToVisible || AppUtils.isExplicitlyEnabled(host);
    }

    /**
     * The adapter is created on the first call and returned on every later one. The constructor
     * makes that first call when a message dispatcher is given.
     */
    public SocketListener getListener() {
        if (viewListener == null) {
            viewListener = new ListenerAdapter(this);
        }
        return viewListener;
    }
}
