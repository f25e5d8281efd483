/*
 * Follows the fragment views of started activities and reports each view that appears or goes away
 * to every registered ViewListener, keyed by a ValueKey wrapping the fragment.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Fragment source: told of started activities, it follows their fragments' views (API 26+) and
// tells its listeners of each root added or removed.
public class UiWatcher implements ActivityListener {
    /**
     * Copy-on-write, so listeners can be added while a callback is iterating without a
     * ConcurrentModificationException.
     */
    private final List<ViewListener> listeners = new CopyOnWriteArrayList<ViewListener>();
    /**
     * Weak keys let finished activities be collected. The set records which activities already
     * have callbacks registered on their fragment manager.
     */
    private final Set<Activity> watched = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public void addListener(ViewListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onApplicationResumed() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fragment lifecycle callbacks on the platform FragmentManager exist only from API 26. add
        // returns false for an activity seen before, so restarting it does not register a second
        // callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !watched.add(activity)) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        // Passing true also reports fragments nested in child fragment managers.
        manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                attach(f, v);
            }

            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                for (ViewListener listener : listeners) {
                    listener.detach(new ValueKey(f));
                }
            }
        }, true);
        // Fragments whose views existed before registration get no view-created callback, so they
        // are attached here; fragments without a view are skipped.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getView() != null) {
                attach(fragment, fragment.getView());
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Each listener is told in registration order.
     */
    private void attach(Fragment fragment, View view) {
        for (ViewListener listener : listeners) {
            listener.attachTo(new ValueKey(fragment), view);
        }
    }
}
