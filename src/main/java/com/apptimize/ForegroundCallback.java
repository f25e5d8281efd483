package com.apptimize;

/**
 * Starts the waiting connection attempt when a session begins. When a session ends before the attempt
 * started, the client goes idle and its subscription (StateCheckTask) registers it again if it still is.
 */
class ForegroundCallback implements LifecycleListener {
    final WebSocketClient client;

    ForegroundCallback(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onEnter() {
        synchronized (client) {
            if (client.state == ConnectionState.CONNECTING || client.state == ConnectionState.IDLE) {
                client.requestClose();
            }
        }
    }

    @Override
    public void onExit() {
        synchronized (client) {
            if (client.state != ConnectionState.CONNECTING) {
                return;
            }
            client.state = ConnectionState.IDLE;
        }
        client.subscription.scheduleNow();
    }
}
