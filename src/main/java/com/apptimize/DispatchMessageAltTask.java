package com.apptimize;

import android.os.Message;

class DispatchMessageAltTask extends BaseTask {
    final Message rcv;
    final ServiceClient outer;

    DispatchMessageAltTask(ServiceClient outer, Message message) {
        super();
        this.outer = outer;
        this.rcv = message;
    }

    @Override
    public void run() {
        outer.sendMessage(rcv);
    }
}
