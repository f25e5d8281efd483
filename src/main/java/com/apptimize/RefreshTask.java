/*
 * Calls saveAll on the persistent store each time it runs, with no other work.
 */
package com.apptimize;

class RefreshTask extends BaseTask {
    final PersistentStore store;

    RefreshTask(PersistentStore persistentStore) {
        store = persistentStore;
    }

    @Override
    public void run() {
        store.saveAll();
    }
}
