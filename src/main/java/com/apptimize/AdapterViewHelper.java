/*
 * Built once with the trackers, and its constructor installs the setter hooks. register and bind
 * then give each adapter at most one data observer, whose change callbacks post refreshes to the
 * main thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

// Keeps the adapter views' nodes fresh: a hook on the adapter setter (found by its parameter type)
// and an observer of each adapter's data.
class AdapterViewHelper {
    static final String TAG = AdapterViewHelper.class.getSimpleName();
    final ViewTrackerFactory trackers;
    final Handler uiQueue = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an adapter that the app drops be collected along with its controller.
     */
    private final Map<Adapter, AdapterViewController> controllers = new WeakHashMap<Adapter, AdapterViewController>();

    AdapterViewHelper(ViewTrackerFactory trackers, TaskQueue taskQueue) {
        this.trackers = trackers;
        for (Method method : AdapterView.class.getDeclaredMethods()) {
            if (Arrays.equals(method.getParameterTypes(), new Class[]{Adapter.class})) {
                RuntimeHooks.addListenerIfActive(method, new AdapterViewHandler(this));
            }
        }
    }

    void register(AdapterView view, AdapterViewNode node) {
        bind(view, node);
    }

    synchronized void bind(AdapterView view, AdapterViewNode node) {
        Adapter adapter = view.getAdapter();
        // A null adapter is skipped, and an adapter already observed keeps its first node: a
        // second view sharing that adapter gets no observer of its own.
        if (adapter != null && !controllers.containsKey(adapter)) {
            AdapterViewController controller = new AdapterViewController(this, node);
            adapter.registerDataSetObserver(controller);
            controllers.put(adapter, controller);
        }
    }
}
