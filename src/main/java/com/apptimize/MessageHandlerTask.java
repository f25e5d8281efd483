package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends Settings {
    final Message rcv;
    final ServiceHandler parent;

    MessageHandlerTask(ServiceHandler outer, Message message) {
        super();
        parent = outer;
        rcv = message;
    }

    @Override
    public void run() {
        switch (rcv.what) {
            case 1:
                parent.outer.postCheckpoints(rcv);
                break;
            case 2:
                parent.outer.loadResults(rcv);
                break;
            case 3:
                if (parent.outer.listener == null) {
                    return;
                }
                if (rcv.arg1 != 0) {
                    parent.outer.listener.onChanged();
                } else {
                    parent.outer.listener.onUnchanged();
                }
                break;
            case 4:
                parent.outer.downloadResults();
                break;
            case 5:
                parent.outer.flushed = true;
                Apptimize.disable();
                break;
            default:
                parent.handleDefault(rcv);
        }
    }
}
