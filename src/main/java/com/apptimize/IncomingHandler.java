/*
 * A Handler bound to the given looper. It passes each reply from the service to EventDispatcher,
 * wrapped as a MessageHandlerTask.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the service's replies on the client's looper thread.
class IncomingHandler extends Handler {
    final ServiceClient outer;

    IncomingHandler(ServiceClient outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        EventDispatcher.dispatch(ServiceClient.TAG, new MessageHandlerTask(this, msg));
    }

    /**
     * Lets the task fall back to the base Handler handling.
     */
    final void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
