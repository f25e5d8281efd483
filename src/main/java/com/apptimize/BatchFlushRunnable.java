package com.apptimize;

import java.util.Iterator;
import java.util.List;

class BatchFlushRunnable extends Settings {
    final ImageLoader loader;
    final int batchNumber;

    BatchFlushRunnable(ImageLoader loader, int batchNumber) {
        this.loader = loader;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        int count = ImageLoader.instanceCount;
        List<Settings> callbacks = this.loader.callbacks.remove(Integer.valueOf(this.batchNumber));
        if (callbacks != null) {
            Iterator<Settings> callbackIt = callbacks.iterator();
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
