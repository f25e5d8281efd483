package com.apptimize;

import android.os.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// The SDK thread's scheduler state: enabled status, thread checks, sessions with their
// lifecycle listeners, and the in-process registry of bridged components.
public class CounterHolder {
    static int flag;
    static int counter;

    private final boolean local;
    private volatile boolean enabled = true;
    private volatile int sessionId;
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();
    private final Map<String, ExperimentGrouping> groupings = new ConcurrentHashMap<String, ExperimentGrouping>();

    // local: the library runs in this one process, so nothing is relayed through the service.
    public CounterHolder(boolean local) {
        this.local = local;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCurrentThread() {
        return TaskRunner.library().isCurrentThread();
    }

    public void checkThread() {
        if (BuildSwitches.strictThreadChecks && !isCurrentThread()) {
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }

    public void assertOnThread() {
        checkThread();
    }

    public int getSessionId() {
        return sessionId;
    }

    public void addListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // A new session: every listener enters it.
    public void start() {
        sessionId++;
        for (LifecycleListener listener : listeners) {
            listener.onEnter();
        }
    }

    public void stop() {
        for (LifecycleListener listener : listeners) {
            listener.onExit();
        }
    }

    public boolean isLocal() {
        return local;
    }

    // In one process the recorded call already ran here; there is no peer to relay it to.
    public void handleEvent(Message message) {
        message.recycle();
    }

    public void handleVariable(Message message) {
        message.recycle();
    }

    void register(String id, ExperimentGrouping grouping) {
        groupings.put(id, grouping);
    }

    public ExperimentGrouping getGrouping(String id) {
        return groupings.get(id);
    }
}
