package com.apptimize;

import android.os.Message;

class DispatchMessageTask extends Settings {
    final Message msg;
    final ServiceClient outer;

    DispatchMessageTask(ServiceClient outer, Message param) {
        this.outer = outer;
        msg = param;
    }

    @Override
    public void run() {
        outer.sendMessage(msg);
    }
}
