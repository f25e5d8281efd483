/*
 * Task that takes the callback list stored under one batch number on the loader and runs those
 * callbacks in list order.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushRunnable extends BaseTask {
    final ImageLoader loader;
    final int batchNumber;

    BatchFlushRunnable(ImageLoader loader, int batchNumber) {
        this.loader = loader;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        // The static counter is read once before any callback runs; when it is nonzero, only the
        // first callback in the batch runs.
        int count = ImageLoader.instanceCount;
        // Removing the list claims the batch, so a later flush for the same number gets null and
        // does nothing.
        List<BaseTask> callbacks = this.loader.callbacks.remove(Integer.valueOf(this.batchNumber));
        if (callbacks != null) {
            Iterator<BaseTask> callbackIt = callbacks.iterator();
            while (true) {
                if (!callbackIt.hasNext()) {
                    break;
                }
                callbackIt.next().run();
                if (count != 0) {
                    break;
                }

            }
        }
    }
}
