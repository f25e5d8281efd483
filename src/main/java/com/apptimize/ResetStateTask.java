package com.apptimize;

class ResetStateTask extends DebugFlags {
    final LooperHost host;

    ResetStateTask(LooperHost looperHost) {
        host = looperHost;
    }

    @Override
    public void run() {
        LooperHost._access$100(host);
        LooperHost._access$800(host);
    }
}
