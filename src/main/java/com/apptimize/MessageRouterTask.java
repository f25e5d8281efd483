/*
 * Routes one message by its what code. Codes 1 to 6 each call one method on parent.host, and any
 * other code falls back to MessageHandler.callSuperHandleMessage with the parent and the message.
 */
package com.apptimize;

import android.os.Message;

class MessageRouterTask extends BaseTask {
    final Message msg;
    final MessageHandler parent;

    MessageRouterTask(MessageHandler handler, Message msg) {
        super();
        this.parent = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.what) {
            case 1:
                parent.host.componentSaved(msg);
                break;
            case 2:
                parent.host.registerClient(msg);
                break;
            case 3:
                parent.host.relayCall(msg);
                break;
            case 4:
                parent.host.sync(msg);
                break;
            case 5:
                parent.host.flush(msg);
                break;
            case 6:
                // Unlike the other cases, stopAll does not receive the message.
                parent.host.stopAll();
                break;
            default:
                MessageHandler.callSuperHandleMessage(parent, msg);
        }
    }
}
