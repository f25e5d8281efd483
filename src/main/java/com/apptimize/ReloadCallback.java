package com.apptimize;

/**
 * The service's answer to a flush: when other processes changed something since the last one, this
 * process reloads its persisted components on the library thread.
 */
class ReloadCallback extends BaseTask implements LifecycleListener {
    final EventHub hub;

    ReloadCallback(EventHub hub) {
        this.hub = hub;
    }

    @Override
    public void onEnter() {
        TaskRunner.post(this);
    }

    @Override
    public void onExit() {
    }

    @Override
    public void run() {
        for (PersistentComponent component : hub.components) {
            component.load();
        }
    }
}
