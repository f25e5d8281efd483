package com.apptimize;

import java.util.TimerTask;

/**
 * Fires on the client's reconnect timer and starts a new connection attempt.
 */
class ReconnectTask extends TimerTask {
    final WebSocketClient client;

    ReconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        new ResetAndRecheckTask(this).run();
    }
}
