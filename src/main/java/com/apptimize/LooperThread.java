/*
 * A thread that owns an Android `Looper` for other threads. `run` prepares the looper, stores it
 * and releases the latch before looping forever. `getLooper` blocks on that latch, so callers wait
 * until the looper exists. `getInstance` lazily creates a shared, already-started instance.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {

    private Looper looper;
    private CountDownLatch readyLatch = new CountDownLatch(1);
    final LooperHost looperHost;

    private static LooperThread instance;

    LooperThread(LooperHost looperHost) {
        this.looperHost = looperHost;
    }

    // The shared, started looper thread of the service and its clients.
    static synchronized LooperThread getInstance() {
        if (instance == null) {
            instance = new LooperThread(null);
            instance.start();
        }
        return instance;
    }

    public Looper getLooper() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // A caller that is interrupted while waiting gets null, so it must handle a missing
            // looper.
            return null;
        }
        return looper;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // The latch is released only after `looper` is assigned, so threads returning from `await`
        // see the stored value.
        readyLatch.countDown();
        Looper.loop();
    }
}
