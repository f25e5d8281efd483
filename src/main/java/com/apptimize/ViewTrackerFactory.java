/*
 * Creates and caches one tracker per view, choosing the tracker type from the kind of view, and
 * gives the trackers it builds access to the shared registry, dispatcher, reporter and view
 * helper. Trackers are kept in a WeakHashMap keyed by view, so an entry does not keep its view
 * reachable, and every access goes through synchronized methods. getOrCreateTracker rebinds a
 * cached tracker rather than building a new one, while createListTracker replaces any tracker that
 * is not a list tracker with a new ListTracker.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTrackerFactory {
    private static final String logTag = ViewTrackerFactory.class.getSimpleName();
    static int instanceCount;

    /**
     * Weakly keyed by view, and read and written only through the synchronized getTracker and
     * putTracker.
     */
    private final Map<View, ViewTracker> trackers;
    private final ViewEventRegistry store;
    private final ActivityDispatcher config;
    private final ViewPayloadReporter logger;
    private final ViewHelper viewHelper;
    private final AdapterViewHelper adapterViewHelper;
    private final ViewGroupHelper viewGroupHelper;
    private final ListHelper listHelper;
    private final ViewGroupHooks viewGroupHooks;
    private final TaskQueue sdkContext;

    public ViewTrackerFactory(ClassLoader classLoader, ViewEventRegistry store, ActivityDispatcher config, ViewPayloadReporter logger, TaskQueue sdkContext) {
        trackers = new WeakHashMap<>();
        this.store = store;
        this.config = config;
        this.logger = logger;

        adapterViewHelper = new AdapterViewHelper(this, sdkContext);
        viewGroupHelper = new ViewGroupHelper(sdkContext);
        listHelper = new ListHelper(this);
        viewGroupHooks = new ViewGroupHooks(this);
        viewHelper = new ViewHelper(this, classLoader, sdkContext);
        this.sdkContext = sdkContext;
    }

    /**
     * Returns true when the class named by strings[1] can't be loaded or when the view is not an
     * instance of it; the class is looked up again on every call.
     */
    public boolean isUnsupportedView(View view) {
        try {
            Class<?> unsupportedClass = Class.forName(strings[1]);
            return !unsupportedClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            Logger.warn(logTag, strings[0], e);
            return true;
        }
    }

    public ViewTracker getOrCreateTracker(View view, ConfigNode configNode, Integer extraIdentifier) {
        // prepare runs before the lookup on every call, whether or not a tracker is already
        // cached.
        viewHelper.prepare(view);

        ViewTracker lookup = getTracker(view);

        // For a new view the first matching kind wins, in this order: AdapterView, trackable view
        // group, component, then a plain ViewNode. Each tracker is cached before reload runs.
        if (lookup == null) {
            ViewTracker tracker;
            if (view instanceof AdapterView) {
                tracker = new AdapterViewNode((AdapterView) view, configNode, extraIdentifier, this);
                // Adapter view trackers are also registered with the adapter helper before they
                // are cached.
                adapterViewHelper.register((AdapterView) view, (AdapterViewNode) tracker);
                putTracker(view, tracker);
                tracker.reload();
                return tracker;
            }

            if (ViewGroupHelper.isTrackableViewGroup(view)) {
                tracker = new ViewGroupTracker((ViewGroup) view, configNode, extraIdentifier, this);
                putTracker(view, tracker);
                tracker.reload();
                return tracker;
            }

            if (ViewHelper.isComponent(view)) {
                tracker = new ComponentTracker(view, configNode, extraIdentifier, this);
                putTracker(view, tracker);
                tracker.reload();
                return tracker;
            }

            tracker = new ViewNode(view, configNode, extraIdentifier, this);
            putTracker(view, tracker);
            tracker.reload();
            return tracker;
        }

        // A cached tracker keeps its type even if the view's kind would now select another; only
        // its config node and identifier are rebound.
        lookup.rebind(configNode, extraIdentifier);

        return lookup;
    }

    public ViewTracker createListTracker(View view, ConfigNode configNode, Integer extraIdentifier) {
        ViewTracker tracker = getTracker(view);
        // An existing ListTracker is reused: rebind receives a null identifier, and the identifier
        // is then set separately.
        if (tracker != null && tracker instanceof ListTracker) {
            tracker.rebind(configNode, null);
            ((ListTracker) tracker).setExtraIdentifier(extraIdentifier);
            return tracker;
        }

        // Putting a list tracker on an adapter view or a trackable view group is reported as an
        // event, but the tracker is still created.
        if (view instanceof AdapterView || ViewGroupHelper.isTrackableViewGroup(view)) {
            sdkContext.getHost().reportEvent(EventType.LIST_TRACKER_ON_CONTAINER);
        }

        // Any other tracker already cached for this view is replaced by the new list tracker.
        tracker = new ListTracker(view, configNode, extraIdentifier, this);
        putTracker(view, tracker);
        tracker.reload();
        return tracker;
    }

    /**
     * Both accessors synchronize on the factory because WeakHashMap does not synchronize access
     * itself.
     */
    public synchronized void putTracker(View view, ViewTracker tracker) {
        trackers.put(view, tracker);
    }

    public synchronized ViewTracker getTracker(View view) {
        return trackers.get(view);
    }

    public ViewEventRegistry getStore() {
        return store;
    }

    public ActivityDispatcher getConfig() {
        return config;
    }

    public ViewPayloadReporter getLogger() {
        return logger;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    private static final String[] strings = new String[2];

    static {
        // Built like the other string tables, by XORing each character with one of five keys
        // chosen by its position modulo 5; strings[0] is the message logged and strings[1] the
        // class name looked up in isUnsupportedView.
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; ++position) {
                switch (position % 5) {
                    case 0: chars[position] ^= (char) 114; break;
                    case 1: chars[position] ^= (char) 8; break;
                    case 2: chars[position] ^= (char) 111; break;
                    case 3: chars[position] ^= (char) 51; break;
                    default: chars[position] ^= (char) 45; break;
                }
            }
            strings[index] = new String(chars).intern();
        }
    }
}
