package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {

    private Looper looper;
    private CountDownLatch readyLatch = new CountDownLatch(1);
    final LooperHost looperHost;

    LooperThread(LooperHost looperHost) {
        this.looperHost = looperHost;
    }

    public Looper getLooper() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            return null;
        }
        return looper;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        readyLatch.countDown();
        Looper.loop();
    }
}
