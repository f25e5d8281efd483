/*
 * Adapts a host's Runnable to BaseTask. Each run reads host.runnable anew and calls it on the
 * calling thread.
 */
package com.apptimize;

class WrappedRunnableTask extends BaseTask {
    final RunnableHost host;

    WrappedRunnableTask(RunnableHost runnableHost) {
        host = runnableHost;
    }

    @Override
    public void run() {
        host.runnable.run();
    }
}
