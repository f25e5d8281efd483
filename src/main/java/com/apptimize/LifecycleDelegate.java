package com.apptimize;

import android.os.Handler;
import android.os.Message;

// Hook-based lifecycle source: hands an intercepted message on to its target handler.
class LifecycleDelegate {
    final ClassLoader classLoader;

    LifecycleDelegate(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    void dispatch(Message message) {
        Handler target = message.getTarget();
        if (target != null) {
            target.dispatchMessage(message);
        }
    }
}
