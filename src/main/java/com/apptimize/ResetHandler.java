/*
 * Adapts SyncManager's snapshotVersion to ValueSetter, stored under this class's simple name.
 */
package com.apptimize;

/**
 * Saves the version of the last snapshot {@link SyncManager} applied (-1 = none).
 */
final class ResetHandler implements ValueSetter<Long> {
    private final SyncManager manager;

    ResetHandler(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public String key() {
        return ResetHandler.class.getSimpleName();
    }

    @Override
    public void set(Long value) {
        // Written under the manager's monitor; a null value becomes -1, the no-snapshot marker.
        synchronized (manager) {
            manager.snapshotVersion = value == null ? -1 : value;
        }
    }

    @Override
    public Long get() {
        return manager.getSnapshotVersion();
    }

    @Override
    public boolean isDefault() {
        // Default holds exactly when no snapshot version has been recorded.
        return manager.getSnapshotVersion() == -1;
    }
}
