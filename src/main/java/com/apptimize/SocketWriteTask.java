/*
 * Writes one prebuilt frame to the connection's socket and flushes it while holding
 * connection.lock, so two such tasks cannot write at once. Failures are passed to the connection's
 * error handler.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class SocketWriteTask extends BaseTask {
    final SocketConnection connection;
    final byte[] frame;

    SocketWriteTask(SocketConnection socketConnection, byte[] frame) {
        connection = socketConnection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (connection.lock) {
                // With no socket, the frame is dropped and no error is reported.
                if (connection.socket != null) {
                    OutputStream outputStream = connection.socket.getOutputStream();
                    outputStream.write(frame);
                    outputStream.flush();
                }
            }
        } catch (IOException ioException) {
            // Both IOException and RuntimeException go to the error handler and are not rethrown,
            // so run returns normally after a failed write.
            connection.errorHandler.onError(ioException);
        } catch (RuntimeException runtimeException) {
            connection.errorHandler.onError(runtimeException);
        }
    }
}
