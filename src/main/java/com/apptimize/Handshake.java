/*
 * One method per socket event: opened, text or binary data, an error, or closed with a reason.
 */
package com.apptimize;

/**
 * Callbacks of a SocketConnection.
 */
public interface Handshake {
    void onOpen();

    void onText(String text);

    void onBinary(byte[] data);

    void onError(Exception error);

    void onClose(String reason);
}
