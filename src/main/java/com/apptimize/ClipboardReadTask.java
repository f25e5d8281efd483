/*
 * Copies the first item of the primary clip, as text, into the thread's clipRef.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

// Reads the primary clip into the thread's clipRef.
class ClipboardReadTask extends BaseTask {
    final ClipboardThread thread;

    ClipboardReadTask(ClipboardThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ClipboardManager manager = (ClipboardManager) thread.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service, or no clip or an empty one, leaves clipRef unchanged rather
        // than clearing it.
        ClipData clip = manager == null ? null : manager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns URI or intent items into text, using the thread's context.
            thread.clipRef.set(clip.getItemAt(0).coerceToText(thread.context));
        }
    }
}
