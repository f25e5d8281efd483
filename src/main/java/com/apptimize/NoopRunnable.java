/*
 * Task whose run does nothing; it only holds the image loader.
 */
package com.apptimize;

class NoopRunnable extends BaseTask {
    final ImageLoader loader;

    NoopRunnable(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
    }
}
