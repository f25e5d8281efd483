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
                parent.host.postCheckpoints(msg);
                break;
            case 2:
                parent.host.trackEvent(msg);
                break;
            case 3:
                parent.host.enqueueListener(msg);
                break;
            case 4:
                parent.host.loadResults(msg);
                break;
            case 5:
                parent.host.downloadResults(msg);
                break;
            case 6:
                parent.host.flush();
                break;
            default:
                MessageHandler.callSuperHandleMessage(parent, msg);
        }
    }
}
