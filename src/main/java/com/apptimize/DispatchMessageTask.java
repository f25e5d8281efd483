/*
 * Holds one android.os.Message so that ServiceClient.sendMessage is called for it on whichever
 * thread runs this task.
 */
package com.apptimize;

import android.os.Message;

class DispatchMessageTask extends BaseTask {
    final Message msg;
    final ServiceClient outer;

    DispatchMessageTask(ServiceClient outer, Message message) {
        this.outer = outer;
        msg = message;
    }

    @Override
    public void run() {
        outer.sendMessage(msg);
    }
}
