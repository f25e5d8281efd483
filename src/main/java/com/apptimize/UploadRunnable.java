/*
 * Task that calls the image cache's load with the stored URI and batch number when run.
 */
package com.apptimize;

import java.net.URI;

class UploadRunnable extends BaseTask {
    final ImageCache cache;
    final URI uri;
    final int batchNumber;

    UploadRunnable(ImageCache cache, URI uri, int batchNumber) {
        this.cache = cache;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.cache.load(this.uri, this.batchNumber);
    }
}
