package com.apptimize;

import android.os.Message;

class MessageRouterTask extends Settings {
    final Message msg;
    final MessageHandler parent;

    MessageRouterTask(MessageHandler param, Message msg) {
        super();
        this.parent = param;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.what) {
            case 1:
                parent.outer.postCheckpoints(msg);
                break;
            case 2:
                parent.outer.trackEvent(msg);
                break;
            case 3:
                parent.outer.enqueueListener(msg);
                break;
            case 4:
                parent.outer.loadResults(msg);
                break;
            case 5:
                parent.outer.downloadResults(msg);
                break;
            case 6:
                parent.outer.flush();
                break;
            default:
                parent.handleDefault(msg);
        }
    }
}
