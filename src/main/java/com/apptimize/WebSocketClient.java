/*
 * Drives a single WebSocket through a ConnectionState machine and relays its traffic to a
 * ConnectionListener. Socket callbacks arrive through the nested SocketListener and are handled
 * under the client's monitor. onOpen moves the client to CONNECTED, and text and binary frames
 * become JSONObjects only while connected. Every socket close goes to scheduleReconnect, which
 * sets RECONNECTING and arms a fresh timer to run ReconnectTask after 3000 ms. connect registers a
 * lifecycle callback with the container's scheduler and starts it; scheduleReconnect stops the
 * scheduler once the client is closed. Listener callbacks and socket writes run outside the lock.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebSocketClient class manages the state of the connection to the WebSockets service.
 * <p>
 * A loss of connection triggers a delayed reconnection attempt.
 */
public class WebSocketClient
{
    static final String TAG = WebSocketClient.class.getSimpleName();

    /**
     * Decoded once at class load; each index is fixed by the log call or close reason that uses it
     * below.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    private final String url;
    private final SocketConnection socket;
    private final ConnectionListener listener;
    /**
     * Source of the reconnection timers, taken from the container registry.
     */
    private final TimerFactory timerFactory;
    private final TaskQueue container;
    /**
     * Wraps a StateCheckTask bound to this client, and is created from the same registry that
     * supplies the timers.
     */
    final DelayedRunner subscription;

    /**
     * Timer used to postpone reconnection attempts.
     */
    Timer reconnectTimer = null;
    /**
     * Each transition in this class happens while holding this object's monitor.
     */
    ConnectionState state = ConnectionState.CLOSED;

    /**
     * Set once a disconnect has been reported and cleared by a successful open, so repeated close
     * or error callbacks while CLOSING are reported only once.
     */
    private boolean reconnectPending = false;

    private final LifecycleListener lifecycleCallback = new ForegroundCallback(this);

    public WebSocketClient(String url, ConnectionFactory factory, ConnectionListener listener, TaskQueue container)
    {
        boolean enabled = BaseTask.enabled;
        this.url = url;
        this.listener = listener;
        this.container = container;
        this.timerFactory = container.getRegistry();

        List headers = Collections.emptyList();
        SocketListener socketListener = new SocketListener(this, null);

        // The field is final, so every later open, close and send goes through this one socket.
        this.socket = factory.create(URI.create(url), socketListener, headers);
        this.subscription = this.container.getRegistry().createRunner(new StateCheckTask(this));

        if (Flags.active)
        {
            BaseTask.enabled = !enabled;
        }
    }

    // Reverses the XOR masking of the string table.
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns true if the connection is presumed established.
     */
    public synchronized boolean isConnected()
    {
        return state == ConnectionState.CONNECTED;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Starts connecting if the client is closed.
     */
    public synchronized void connect()
    {
        if (state != ConnectionState.CLOSED)
        {
            // Connect requests are ignored unless the client is closed
            Logger.warn(TAG, STRINGS[10]);
            return;
        }

        // Leaving CLOSED before register() turns a second connect call into a warning instead of a
        // second registration.
        state = ConnectionState.CONNECTING;

        register();
    }

    /**
     * Disconnects the client from the web socket server.
     *
     * If the disconnect request is issued when the client is already closing,
     * the client switches to reconnection mode.
     */
    public synchronized void disconnect()
    {
        boolean enabled = BaseTask.enabled;
        if (state == ConnectionState.CLOSED)
        {
            return;
        }

        // A disconnect during CLOSING does not close again but schedules a reconnect, and
        // scheduleReconnect then replaces DISCONNECTING with RECONNECTING without logging a
        // notice.
        if (state == ConnectionState.CLOSING)
        {
            DebugLogger.disable();
            state = ConnectionState.DISCONNECTING;

            scheduleReconnect(STRINGS[18]);
            if (!enabled)
            {
                return;
            }
        }

        if (state == ConnectionState.CONNECTED)
        {
            DebugLogger.disable();
            // DISCONNECTING is set before closing, so a late onOpen is ignored and the following
            // onClose reaches scheduleReconnect without a disconnect notice.
            state = ConnectionState.DISCONNECTING;
            socket.close();
            if (!enabled)
            {
                return;
            }
        }

        Logger.debug(TAG, STRINGS[19]);
    }

    /**
     * Closes the socket and marks the client as closed until {@link #connect()} is re-invoked.
     */
    public synchronized void close()
    {
        // Unlike disconnect, this goes straight to CLOSED, so a following onClose stops the
        // scheduler instead of planning a reconnect.
        DebugLogger.disable();
        socket.close();
        state = ConnectionState.CLOSED;
    }

    /**
     * Sends a message, if connected.  If not, the message is not sent, as there is currently no
     * queue created to hold messages until connection is established.
     *
     * @param message the JSON message to send
     */
    public void send(JSONObject message)
    {
        synchronized(this)
        {
            // Only the state check holds the lock; encoding and the socket write happen after it
            // is released.
            if (state != ConnectionState.CONNECTED)
            {
                Logger.warn(TAG, STRINGS[8] + message.toString());
                return;
            }
        }

        DebugLogger.writeRecord("", message);

        try
        {
            // An IOException from encoding or sending is logged and the message is dropped without
            // retry.
            byte[] data = Codec.encode(message.toString());
            socket.send(data);
        }
        catch (IOException e)
        {
            Logger.error(TAG, STRINGS[9], e);
        }
    }

    /**
     * Called from connect while holding the monitor; the callback is added before the scheduler is
     * started.
     */
    final void register()
    {
        container.getScheduler().addListener(lifecycleCallback);
        container.getScheduler().start();
    }

    /**
     * Called from scheduleReconnect when the client is already CLOSED.
     */
    final void unregister()
    {
        container.getScheduler().stop();
    }

    /**
     * Marks the connection as closing and asks the socket to close.
     */
    final synchronized void requestClose()
    {
        // Any state other than RECONNECTING is logged as unexpected, but it still moves to CLOSING
        // unless it is CLOSED.
        if (state != ConnectionState.RECONNECTING)
        {
            Logger.warn(TAG, STRINGS[12] + state);
        }

        if (state == ConnectionState.CLOSED)
        {
            Logger.debug(TAG, STRINGS[11]);
            return;
        }

         // State becomes CLOSING before beginClose, so callbacks raised during the close see it;
         // onOpen accepts CLOSING without a warning.
         state =  ConnectionState.CLOSING;

        socket.beginClose();
    }

    final void onOpen()
    {
        synchronized(this)
        {
            // An open after close() shuts the socket again, and an open during a requested
            // disconnect is ignored.
            if (state == ConnectionState.CLOSED)
            {
                socket.close();
                return;
            }
            else if (state == ConnectionState.DISCONNECTING)
            {
                return;
            }
            else if (state != ConnectionState.CLOSING)
            {
                Logger.warn(TAG, STRINGS[14] + state);
            }

            // Clearing reconnectPending lets the next disconnect be reported again.
            reconnectPending = false;
            state = ConnectionState.CONNECTED;

            DebugLogger.enable();
        }

        Logger.info(TAG, STRINGS[13]);

        // Runs after the lock is released, so the listener can call back into the client, for
        // example send, without deadlock on the monitor.
        listener.onConnected();
    }

    private void onTextMessage(String message)
    {
        synchronized(this)
        {
            // Frames arriving in any state but CONNECTED are dropped after a debug log.
            if (state != ConnectionState.CONNECTED)
            {
                Logger.debug(TAG, STRINGS[3] + message);
                return;
            }
        }

        try
        {
            JSONObject data = new JSONObject(message);
            DebugLogger.writeRecord("", data);
            listener.onMessage(data);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, STRINGS[4], e);
        }
    }

    private void onBinaryMessage(byte[] message)
    {
        synchronized(this)
        {
            if (state != ConnectionState.CONNECTED)
            {
                Logger.debug(TAG, STRINGS[6]);
                return;
            }
        }

        try
        {
            // A Codec.decode failure is logged without its exception, while a JSON parse error is
            // logged with it.
            JSONObject data = new JSONObject(Codec.decode(message));
            DebugLogger.writeRecord("", data);
            listener.onMessage(data);
        }
        catch (IOException e)
        {
            Logger.severe(TAG, STRINGS[7]);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, STRINGS[5], e);
        }
    }

    final void scheduleReconnect(String reason)
    {
        try
        {
            synchronized(this)
            {
                // After close() no reconnect is planned; the scheduler is stopped instead, though
                // onDisconnected still fires from the finally block.
                if (state == ConnectionState.CLOSED)
                {
                    unregister();
                    return;
                }

                // Must run before the state changes, because logDisconnect chooses what to log
                // from the current state.
                logDisconnect();
                state = ConnectionState.RECONNECTING;

                // Cancel a previously planned reconnection before scheduling a new one.
                if (reconnectTimer != null)
                    reconnectTimer.cancel();

                // A new timer for each attempt, because a cancelled java.util.Timer throws
                // IllegalStateException on schedule.
                reconnectTimer = timerFactory.createTimer();
                reconnectTimer.schedule(new ReconnectTask(this), 3000L);
            }
        }
        finally
        {
            // Placed in finally so the listener hears of each disconnect, even when unregister or
            // timer creation throws.
            listener.onDisconnected();
        }
    }

    private synchronized void logDisconnect()
    {
        // No notice for a requested disconnect, a closed client, or a second report while CLOSING.
        if (state == ConnectionState.DISCONNECTING)
        {
            return;
        }
        else if (state == ConnectionState.CLOSED)
        {
            return;
        }
        else if (reconnectPending && state == ConnectionState.CLOSING)
        {
            // Already reported while closing.
            return;
        }

        reconnectPending = true;

        String message = STRINGS[1];

        // Example: from CONNECTED the notice is STRINGS[1] followed by STRINGS[0]; from CLOSING
        // with BaseTask.enabled false it is STRINGS[2] followed by STRINGS[0].
        if (state == ConnectionState.CLOSING)
        {
            message = STRINGS[2];
            if (BaseTask.enabled)
            {
                message = STRINGS[1];
            }
        }

        Logger.notice(TAG, message + STRINGS[0]);
    }

    private synchronized void onError(Exception error)
    {
        // Errors after a requested disconnect or close are only debug-logged. While CLOSING, the
        // first error is a notice and sets reconnectPending, and later ones are silent. In every
        // other state the error is a warning with its cause.
        if (state == ConnectionState.DISCONNECTING || state == ConnectionState.CLOSED)
        {
            Logger.debugWithCause(TAG, STRINGS[16], error);
        }
        else if (state == ConnectionState.CLOSING)
        {
            if (reconnectPending)
            {
                return;
            }

            reconnectPending = true;

            Logger.notice(TAG, STRINGS[17]);
        }
        else
        {
            Logger.warnWithCause(TAG, STRINGS[15], error);
        }
    }

    // The socket's callbacks, passed on to the client.
    static final class SocketListener implements Handshake
    {
        private final WebSocketClient client;

        SocketListener(WebSocketClient client, Object unused)
        {
            this.client = client;
        }

        public void onOpen()
        {
            client.onOpen();
        }

        public void onText(String text)
        {
            callOnTextMessage(client, text);
        }

        public void onBinary(byte[] data)
        {
            callOnBinaryMessage(client, data);
        }

        public void onError(Exception error)
        {
            callOnError(client, error);
        }

        public void onClose(String reason)
        {
            // Every socket close goes through scheduleReconnect, which picks from the state
            // whether to reconnect or stop the scheduler.
            client.scheduleReconnect(reason);
        }
    }

    /**
     * These static bridges let the nested listener reach the client's private handlers.
     */
    static void callOnTextMessage(WebSocketClient client, String message)
    {
        client.onTextMessage(message);
    }

    static void callOnBinaryMessage(WebSocketClient client, byte[] message)
    {
        client.onBinaryMessage(message);
    }

    static void callOnError(WebSocketClient client, Exception error)
    {
        client.onError(error);
    }
}
