/*
 * Runs LooperHost's authorize step and then its reset step, in that order on the calling thread.
 */
package com.apptimize;

class ResetStateTask extends BaseTask {
    final LooperHost host;

    ResetStateTask(LooperHost looperHost) {
        host = looperHost;
    }

    @Override
    public void run() {
        LooperHost.callAuthorize(host);
        LooperHost.callReset(host);
    }
}
