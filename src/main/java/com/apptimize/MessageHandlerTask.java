/*
 * Handles one android.os.Message by its what code. Codes 1 to 5 each call one action on the
 * handler's outer object, and any other code goes to the parent's handleDefault.
 */
package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends BaseTask {
    final Message message;
    final IncomingHandler parent;

    MessageHandlerTask(IncomingHandler outer, Message message) {
        super();
        parent = outer;
        this.message = message;
    }

    @Override
    public void run() {
        switch (message.what) {
            case 1:
                parent.outer.scheduleUpdate(message);
                break;
            case 2:
                parent.outer.verifyResult(message);
                break;
            case 3:
                // Code 3 is dropped without any effect when no listener is set.
                if (parent.outer.listener == null) {
                    return;
                }
                // Any nonzero arg1 leads to onEnter; only zero leads to onExit.
                if (message.arg1 != 0) {
                    parent.outer.listener.onEnter();
                } else {
                    parent.outer.listener.onExit();
                }
                break;
            case 4:
                parent.outer.onReady();
                break;
            case 5:
                // The flushed flag is set before Apptimize.disable is called.
                parent.outer.flushed = true;
                Apptimize.disable();
                break;
            default:
                parent.handleDefault(message);
        }
    }
}
