/*
 * Builds a two-field JSON message, one holding a fixed value and one holding the URI's string
 * form, and sends it through the listener. If building the message throws JSONException, a fixed
 * error message is logged and nothing is sent.
 */
package com.apptimize;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class UriJsonTask extends BaseTask {
    final Listener listener;
    final URI uri;

    UriJsonTask(Listener listener, URI uri) {
        this.listener = listener;
        this.uri = uri;
    }

    /**
     * Index 2 is a key whose value is index 1, index 0 is the key for the URI, and index 3 is the
     * error log message.
     */
    private static final String[] jsonKeys = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // Index 6 gives 6 % 5 = 1, so key 68; keys repeat every five chars.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        try {
            JSONObject message = new JSONObject();
            message.put(jsonKeys[2], jsonKeys[1]);
            message.put(jsonKeys[0], uri.toString());
            // Sending happens inside the try, so a JSONException thrown while sending is also
            // caught and logged.
            Listener.callSendMessage(listener, message);
        } catch (JSONException e) {
            Logger.error(Listener.TAG, jsonKeys[3], e);
        }
    }
}
