package com.apptimize;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

// Shared by the tests: a fresh start per test, and waits for the library's threads.
final class TestSupport {
    private TestSupport() {
    }

    // Calls the facade's setup as a host app does, after dropping the previous test's instance.
    static Apptimize start(ApptimizeOptions options) {
        Apptimize previous = Apptimize.instance;
        if (previous != null) {
            previous.tq.getScheduler().setEnabled(false);
        }
        Apptimize.instance = null;
        Apptimize.disabled = false;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "test-app-key", options);
        return Apptimize.instance;
    }

    // Returns once everything queued on the library thread before this call has run.
    static void drain() {
        TaskRunner.runAndWait(new BaseTask() {
            @Override
            public void run() {
            }
        });
    }

    // Polls the condition (idling the main looper between polls) until it holds or the time is up.
    static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
