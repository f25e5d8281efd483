package com.apptimize;

class NoopRunnable extends Settings {
    final ImageLoader loader;

    NoopRunnable(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
    }
}
