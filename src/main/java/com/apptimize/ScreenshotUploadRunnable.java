/*
 * Task that builds an upload payload from a screenshot and its view hierarchy and sends it through
 * the listener. The listener's capture count advances only after a successful send.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotUploadRunnable extends BaseTask {
    final Listener listener;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;

    ScreenshotUploadRunnable(Listener listener, Bitmap shotBitmap,
            JSONArray viewHierarchy) {
        this.listener = listener;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // The next count is passed to buildPayload but stored only after sendMessage returns.
            // For example, with count 4 the payload carries 5, and captureCount becomes 5 only
            // once the send completes.
            int newCaptureCount = this.listener.captureCount + 1;
            JSONObject msg = this.listener.buildPayload(this.shotBitmap,
                    this.listener.screenId, newCaptureCount,
                    this.viewHierarchy);
            // A null payload ends the task without sending, without rescheduling and without
            // changing captureCount.
            if (msg == null) {
                return;
            }
            this.listener.sendMessage(msg);
            this.listener.captureCount = newCaptureCount;
        } catch (UploadException e) {
            // On failure the retry timer is scheduled with a delay of 200, and captureCount keeps
            // its old value, so the retry uses the same number again.
            this.listener.retryTimer.scheduleAfter(200L);
        }
    }
}
