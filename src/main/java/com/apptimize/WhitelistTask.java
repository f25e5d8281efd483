package com.apptimize;

import java.util.Set;

class WhitelistTask extends BaseTask {
    final Set rcv;
    final LooperHost parent;

    WhitelistTask(LooperHost parent, Set whitelists) {
        super();
        this.parent = parent;
        this.rcv = whitelists;
    }

    @Override
    public void run() {
        parent.authorize();
        parent.applyWhitelist(rcv);
    }
}
