/*
 * Task that first sends a JSON message to the listener, then asks the listener to capture a
 * screenshot. The message holds a fixed value, the view hierarchy and the listener's debug flag. A
 * JSONException while building the message is logged as a warning and does not stop the capture
 * call. Message keys, the fixed value and the warning text all come from a five-entry string table
 * built in the static block.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScreenshotPostRunnable extends BaseTask {
    final Listener listener;
    final JSONArray viewHierarchy;
    final Activity activity;
    final Bitmap shotBitmap;
    /**
     * Indices used in run: 0 is the value stored under key 2, 1 is the warning text, and 2, 3 and
     * 4 are the keys for that value, the hierarchy and the debug flag.
     */
    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        String[] encoded = { "", "", "", "", "" };
        String[] decodedStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] decoded = encoded[n].toCharArray();
            int index = 0;
            while (index < decoded.length) {
                int key;
                // The XOR key repeats every five characters, chosen by index mod 5.
                switch (index % 5) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 70;
                        break;
                }
                decoded[index] = (char) (decoded[index] ^ key);
                index++;
            }
            decodedStrings[n] = new String(decoded).intern();
        }
        strings = decodedStrings;
    }

    ScreenshotPostRunnable(Listener listener, JSONArray viewHierarchy,
            Activity activity, Bitmap shotBitmap) {
        this.listener = listener;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        try {
            JSONObject message = new JSONObject();
            message.put(ScreenshotPostRunnable.strings[2], ScreenshotPostRunnable.strings[0]);
            message.put(ScreenshotPostRunnable.strings[3], this.viewHierarchy);
            // The debug flag is read when the task runs, not when it was built.
            message.put(ScreenshotPostRunnable.strings[4], this.listener.debugFlag);
            // The message is sent only if all three puts succeed; a failed put jumps to the catch
            // and skips the send.
            this.listener.sendMessage(message);
        } catch (JSONException e) {
            Logger.warn(Listener.TAG, ScreenshotPostRunnable.strings[1]);
        }
        // This runs after the try block, so the capture happens whether or not the message was
        // sent.
        this.listener.captureScreenshot(this.activity, this.shotBitmap,
                this.viewHierarchy, false);
    }
}
