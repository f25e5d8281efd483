package com.apptimize;

/**
 * States of the dashboard connection. WebSocketClient uses CLOSING while a connection attempt runs.
 */
public enum ConnectionState {
    CLOSED, CONNECTING, CONNECTED, CLOSING, DISCONNECTING, RECONNECTING, IDLE;

    static ConnectionState initial() {
        return CLOSED;
    }
}
