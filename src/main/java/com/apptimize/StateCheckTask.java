package com.apptimize;

/**
 * Registers the client if it is still idle.
 */
class StateCheckTask extends BaseTask {
    final WebSocketClient client;

    StateCheckTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        synchronized (client) {
            if (client.state == ConnectionState.IDLE) {
                client.register();
            }
        }
    }
}
