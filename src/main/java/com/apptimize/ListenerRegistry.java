/*
 * Hooks two Activity methods by name and passes each call to every registered listener, with the
 * hooked instance as the activity. The hooks are installed only when RuntimeHooks.canRun() is
 * true. Otherwise addListener still stores listeners, but they are never called.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Hook-based activity source: the activity start and stop methods (names hidden) tell the callbacks.
class ListenerRegistry {
    private static final String START = "", STOP = "";  // hidden
    /**
     * Copy-on-write lets a hook iterate while addListener runs on another thread without a
     * ConcurrentModificationException; a listener added later sees only calls made after it was
     * added.
     */
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();

    ListenerRegistry(final ActivityDispatcher dispatcher, TaskQueue taskQueue) {
        if (!RuntimeHooks.canRun()) {
            return;
        }
        RuntimeHooks.hookMethodsByName(Activity.class, START, new MethodListener() {
            @Override
            public void invoke(Method method, Object caller, Object[] args) {
                for (ActivityListener listener : listeners) {
                    // The caller is the Activity whose hooked method ran, since the hooks were
                    // placed on Activity.class.
                    listener.onActivityStarted((Activity) caller);
                }
            }
        });
        RuntimeHooks.hookMethodsByName(Activity.class, STOP, new MethodListener() {
            @Override
            public void invoke(Method method, Object caller, Object[] args) {
                for (ActivityListener listener : listeners) {
                    listener.onActivityStopped((Activity) caller);
                }
            }
        });
    }

    void addListener(RegistryCallback callback) {
        listeners.add(callback);
    }
}
