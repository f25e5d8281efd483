/*
 * A thread that keeps a Context and a shared AtomicReference and, when run, passes itself to a
 * ClipboardReadTask executed by CrashGuard in STANDARD mode under a name decoded when the class
 * loads.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ClipboardThread extends Thread {
    final Context context;
    /**
     * A raw AtomicReference from the creator, kept package-visible beside context so that code
     * given this thread, such as the task built in run, can reach both.
     */
    final AtomicReference clipRef;
    private final static String threadName;

    // the string is kept XOR-encoded and decoded once when the class loads
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 3; break;
                case 1: key = 86; break;
                case 2: key = 32; break;
                case 3: key = 93; break;
                default: key = 15; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        threadName = new String(chars).intern();
    }

    ClipboardThread(Context context, AtomicReference clipRef) {
        this.context = context;
        this.clipRef = clipRef;
    }

    @Override
    public void run() {
        // This runs on the new thread only when the thread is started with start(); calling run()
        // directly does the work on the caller's thread.
        CrashGuard.run(GuardMode.STANDARD, new ClipboardReadTask(this), threadName);
    }
}
