/*
 * Connects the app to a server over a WebSocketClient, turns each incoming JSON message into calls
 * on the config, the tracker or the registered SocketListener, and builds outgoing JSON messages.
 * Opening the connection is gated by three flags: shutdownRequested, offline and paused. Because
 * paused starts true, nothing connects until setPaused(false) is called. Outgoing data either goes
 * straight to the transport or passes through queue, which holds messages in pendingQueue until
 * one server message type sets the suspended flag and flushes them.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or collects messages to be sent upstream, and processes messages from upstream.
 */
public class MessageDispatcher {
    /**
     * Used as the log tag for every Logger call in the class.
     */
    static final String TAG = MessageDispatcher.class.getSimpleName();

    public static boolean debug;

    /**
     * Message keys, type names and log texts are looked up here by index, so handleMessage and the
     * send methods depend on each index keeping its position in the encoded array.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // The result keeps the length of encoded, so an index into STRINGS matches the same index
        // in the source array.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the XOR encoding of the stored strings.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters and depends only on position; for example,
            // index 7 gives 7 % 5 = 2 and so key 89.
            switch (index % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded entries share one String object.
        return new String(chars).intern();
    }

    /**
     * Refreshed and fed tracked events by handleMessage; its getters also supply the fields of the
     * EvaluationContext used for variant info.
     */
    private final EventSender config;
    private final Tracker tracker;

    /**
     * Client for communicating with the server.
     */
    final WebSocketClient transport;

    final String appKey;
    final String userId;
    final String deviceId;

    /**
     * When true, queue sends at once instead of buffering. Only one handleMessage branch sets it.
     */
    private boolean suspended = false;
    /**
     * Starts true, so connect and reconnect do nothing until the app reports that it has resumed.
     */
    private boolean paused = true;
    private boolean shutdownRequested = false;

    /**
     * Holds messages from queue that were made while not suspended; flushPending later sends its
     * items through send.
     */
    private final BoundedQueue<JSONObject> pendingQueue = new BoundedQueue<JSONObject>(10);

    TaskQueue appContext;
    private boolean offline;
    SocketListener handler;

    public MessageDispatcher(String appKey, String deviceId, String userId, String apptimizeWSLocation, ConnectionFactory connectionFactory, EventSender config, Tracker tracker, TaskQueue appContext, boolean offline) {
        boolean debug = MessageDispatcher.debug;

        this.appKey = appKey;
        this.deviceId = deviceId;
        this.userId = userId;
        // The listener gets this dispatcher, so transport events come back into this object.
        this.transport = new WebSocketClient(apptimizeWSLocation, connectionFactory, new DispatcherListener(this), appContext);
        this.config = config;
        this.tracker = tracker;
        this.appContext = appContext;
        this.offline = offline;

        // Routes the config's events back into this dispatcher through a V3Forwarder.
        config.setListener(new V3Forwarder(this));

        if(debug) {
            BaseTask.enabled = !BaseTask.enabled;
        }
    }

    /**
     * Applies the same guards as connect, in the same order, under the instance lock. A concurrent
     * setPaused, setOffline or shutdown therefore cannot change a flag between the checks and the
     * connect call.
     */
    public synchronized void reconnect() {
        if (shutdownRequested) {
            return;
        }

        if (offline) {
            return;
        }

        if (paused) {
            // if the app is paused, cancel the re-open and do not init a new one
            // the app will re-open this websocket if it is again resumed
            return;
        }

        this.transport.connect();
    }

    private synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    private synchronized boolean isSuspended() {
        return this.suspended;
    }

    /**
     * Attaches a listener to the session so that session events reach this dispatcher.
     */
    public void register(ApptimizeCore session) {
        session.addListener(new DispatcherSessionListener(this));
    }

    public void setHandler(SocketListener handler) {
        this.handler = handler;
    }

    /**
     * Set the app's paused/resumed state
     * @param paused The new paused state
     */
    synchronized void setPaused(boolean paused) {

        // Pausing closes the transport. Resuming goes through connect, which still refuses when
        // shut down or offline.
        this.paused = paused;

        if (paused) {
            disconnect();
            if (!debug) {
                return;
            }
        }
        connect();
    }

    /**
     * Sets the application's offline mode
     * @param offline To use offline mode or not
     */
    public synchronized void setOffline(boolean offline) {
        // Returning on an unchanged value keeps repeated calls from closing or reopening the
        // connection.
        if (this.offline == offline) {
            return;
        }
        this.offline = offline;

        if (offline) {
            disconnect();
            if (!debug) {
                return;
            }
        }
        connect();
    }

    /**
     * shutdownRequested is only ever set to true, so after this call every later connect or
     * reconnect returns early.
     */
    public synchronized void shutdown() {
        shutdownRequested = true;
        disconnect();
    }

    /**
     * Closes the connection.
     */
    private void disconnect() {
        this.transport.close();
    }

    /**
     * Initialize a fresh new connection
     */
    private synchronized void connect() {
        if (shutdownRequested) {
            return;
        }

        if (offline) {
            return;
        }

        if (paused) {
            // if the app is paused, cancel the re-open and do not init a new one
            // the app will re-open this websocket if it is again resumed
            return;
        }

        this.transport.connect();
    }

    /**
     * Dispatches a message received from the server by its type.
     */
    public void handleMessage(JSONObject message, TaskQueue appContext) {
        boolean debug = MessageDispatcher.debug;
        // The type string picks one branch below. A type that matches none of them reaches the end
        // of the method, where it is logged and the transport is disconnected.
        String type = message.optString(STRINGS[33]);

        if (type == null) {
            Logger.error(TAG, STRINGS[42]);
            this.transport.disconnect();
            if(!debug)
               return;
        }

        // Refreshes the config first, then tells the handler it is ready. With no handler, only
        // the refresh happens.
        if(type.equals(STRINGS[26])) {
            config.refresh();
            if(handler == null)
               return;
            handler.onReady();
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[49])) {
            logValue(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[28])) {
            rejectMessage(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[24])) {
            refreshConfig();
            if(!debug)
               return;
        }

        // This type is dropped silently, with no logging and no disconnect.
        if(type.equals(STRINGS[21])) {
            return;
        }

        if(type.equals(STRINGS[39])) {
            tracker.flush();
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[30])) {
            // The handler branches log at info level and return when no handler has been set with
            // setHandler.
            if(handler == null) {
              Logger.info(TAG, STRINGS[34]);
              if(!debug)
                 return;
            }
            handler.onError(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[22])) {
            if(handler == null) {
              Logger.info(TAG, STRINGS[18]);
              if(!debug)
                 return;
            }
            handler.onReceive(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[31])) {
            if(handler == null) {
              Logger.info(TAG, STRINGS[48]);
              if(!debug)
                 return;
            }
            handler.onConfig(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[36])) {
            if(handler == null) {
              Logger.info(TAG, STRINGS[17]);
              if(!debug)
                 return;
            }
            handler.onDispatch(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[43])) {
            if(handler == null) {
              Logger.info(TAG, STRINGS[25]);
              if(!debug)
                 return;
            }
            // This type notifies the handler twice, first with the message and then with onReady.
            handler.onEvent(message);
            handler.onReady();
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[35])) {
            // The flag is set before the flush, so queue calls made from this point on send
            // directly instead of adding to pendingQueue.
            setSuspended(true);
            Inspector.start();
            flushPending();
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[46])) {
            if(handler == null) {
              Logger.info(TAG, STRINGS[45]);
              if(!debug)
                 return;
            }
            handler.onSync(message);
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[27])) {
            try {
                // Parses a TrackEvent from a nested object and records it on the config. It then
                // reports the event's entries as variant info, using a context built from the
                // config's current values and Clock.now().
                TrackEvent event = TrackEvent.parse(message.getJSONObject(STRINGS[40]), appContext);
                config.track(event);

                EvaluationContext context = new EvaluationContext(
                        this.config.getAppId(), this.config.getUserId(),
                        this.config.getCustomerId(), this.config.getAttributes(),
                        this.config.getPilotTargets(), this.config.getSessionId(),
                        Clock.now(), -1);
                sendVariantInfo(event.collectEntries(), context);
                return;
            } catch (ValidationException e) {
                // A validation failure is logged and the message is dropped without disconnecting.
                Logger.exception(TAG, STRINGS[32], e);
                return;
            } catch (JSONException e) {
                Logger.exception(TAG, STRINGS[20], e);
                if(!debug)
                   return;
            }
        }

        if(type.equals(STRINGS[23])) {
            sendKeys();
            if(!debug)
               return;
        }

        if(type.equals(STRINGS[29])) {
            int code = message.optInt(STRINGS[47]);
            // Code 8 shuts the dispatcher down, so no later reconnect happens. The warning
            // includes the transport state unless that state equals the initial one.
            if(code == 8) {
                shutdown();
                String suffix = "";
                if (!ConnectionState.initial().equals(transport.state)) {
                    suffix = STRINGS[37] + transport.state;
                }
                Logger.warn(TAG, STRINGS[44] + suffix + STRINGS[38]);
                if(!debug)
                   return;
            }
            // Any other code is logged with the whole message, and the transport is disconnected.
            Logger.notice(TAG, STRINGS[41] + message);
            this.transport.disconnect();
            if(!debug)
               return;
        }

        // Reached by types that no branch handled.
        Logger.notice(TAG, STRINGS[19] + message);
        this.transport.disconnect();
    }

    public boolean isConnected() {
        return this.transport.isConnected();
    }

    /**
     * Wraps the payload in an envelope object that has a fixed type entry and puts the payload
     * under its own key. A JSONException is logged rather than thrown.
     */
    public void send(JSONObject payload) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[51], STRINGS[50]);
            message.put(STRINGS[53], payload);
            this.transport.send(message);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[52], e);
        }
    }

    /**
     * Sends the message right away when suspended, otherwise keeps it for later.
     */
    public void queue(JSONObject json) {
        // While suspended, the message bypasses pendingQueue and goes through send.
        if (isSuspended()) {
            send(json);
            if (!debug) {
                return;
            }
        }
        pendingQueue.add(json);
    }

    private void flushPending() {
        boolean debug = MessageDispatcher.debug;
        // Sends each held message through send. Whether the items are removed from pendingQueue
        // depends on BoundedQueue.items.
        for(JSONObject message : pendingQueue.items()) {

            send(message);
            if(debug)
               break;
        }
    }

    public void logValue(JSONObject message){
        try {
            String value = message.getString(STRINGS[16]);
            Logger.debug(TAG, STRINGS[14] + value);
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[15], e);
        }
    }

    /**
     * Always throws UnsupportedOperationException, so the handleMessage branch that calls it ends
     * by propagating that exception to the caller.
     */
    private void rejectMessage(JSONObject message) {
        throw new UnsupportedOperationException(STRINGS[67]);
    }

    private void refreshConfig() {
        this.config.refresh();
    }

    /**
     * Turns pairs into a JSONObject and sends the result at once through send; unlike sendUserId,
     * it is not queued.
     */
    public void sendProperty(String property, TrackedEventType valueType, Map<String, Object> pairs)
    {
        try {
            JSONObject user = new JSONObject();
            user.put(STRINGS[7], STRINGS[6]);
            user.put(STRINGS[8], property);
            user.put(STRINGS[5], valueType.getKey());
            user.put(STRINGS[9], new JSONObject(pairs));

            send(user);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[4]);
        }
    }

    /**
     * @param userId New userId
     */
    public void sendUserId(String userId) {
        // Goes through queue, so the message waits in pendingQueue until the suspended flag is
        // set.
        try {
            JSONObject user = new JSONObject();
            user.put(STRINGS[61], STRINGS[58]);
            user.put(STRINGS[60], userId);

            queue(user);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[59]);
        }
    }

   /**
    * Queues a message carrying the given time.
    * @param millis the time in milliseconds
    */
    public void sendDuration(long millis) {
        // Queued like sendUserId. A stack trace is also logged through DebugLogger each time.
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[64], STRINGS[63]);
            message.put(STRINGS[65], millis);

            queue(message);
            DebugLogger.logStackTrace(STRINGS[66]);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[62]);
        }
    }

   /**
    * Takes a list of variants, and sends their metadata to the server.
    * Variants without an id are skipped.
    */
    public void sendVariantInfo(List<Variant> variants, EvaluationContext context) {
        // Each variant with an id is wrapped in a VariantJsonObject that carries this dispatcher
        // and the context. The resulting array, which is empty for an empty list, goes out through
        // the send envelope.
        boolean debug = MessageDispatcher.debug;
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[13], STRINGS[10]);

            JSONArray variantInfo = new JSONArray();
            for (Variant variant : variants) {
                Long id = variant.getId();
                if (id == null && !debug) {
                    continue;
                }
                variantInfo.put(new VariantJsonObject(
                        this, id, variant, context));
                if(debug)
                   break;
            }

            message.put(STRINGS[12], variantInfo);

            send(message);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[11]);
        }
    }

    /**
     * Sends the keys of the config values to the server.
     */
    public void sendKeys() {
        // Collects the keys of the config values that pass ValueMap.newFilter(). The message goes
        // straight to transport.send, without the envelope that send adds.
        boolean debug = MessageDispatcher.debug;
        try {
            JSONObject variantKeys = new JSONObject();
            variantKeys.put(STRINGS[55], STRINGS[56]);

            JSONArray keys = new JSONArray();
            for (String key : this.config.getValues(ValueMap.newFilter()).keySet()) {
                keys.put(key);
                if(debug)
                   break;
            }

            variantKeys.put(STRINGS[54], keys);
            transport.send(variantKeys);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[57]);
        }
    }

    /**
     * Send registered variables to server
     */
    public void sendVariables() {
        // Walks every alias list in VariableRegistry and adds one VariableJsonObject per variable,
        // built from its type name and default value. Like sendKeys, it calls transport.send
        // directly.
        boolean debug = MessageDispatcher.debug;
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[2], STRINGS[0]);

            JSONArray values = new JSONArray();
            for (List<ApptimizeVar<?>> aliases : VariableRegistry.getAll().values()) {
                for(ApptimizeVar var : aliases) {
                    String name = ApptimizeVarHelper.getType(var);
                    Object value = ApptimizeVarHelper.getDefaultValue(var);
                    values.put(new VariableJsonObject(this, var, name, value));
                    if(debug)
                       break;
                }
                if(debug)
                   break;
            }

            message.put(STRINGS[1], values);
            transport.send(message);
        } catch (JSONException e) {
            Logger.error(TAG, STRINGS[3]);
        }
    }
}
