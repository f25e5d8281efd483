/*
 * Task that calls ensureCacheDir on the stored image cache when run.
 */
package com.apptimize;

class FlushRunnable extends BaseTask {
    final ImageCache cache;

    FlushRunnable(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        this.cache.ensureCacheDir();
    }
}
