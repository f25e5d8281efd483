/*
 * Collects debug records as JSON objects and appends them, line by line, to a file in the app's
 * files directory, but only while the build debug switch is on and enable() has been called. init
 * stores the shared collaborators and starts a timer that fires every second. The log methods turn
 * a value, the current stack trace or an enrollment list into a JSONObject and pass it to the
 * synchronized writeRecord. writeRecord opens the file on first use and tags each line with the
 * session id and a running sequence number. All state is static and guarded by the class lock.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes debug records as JSON lines to a log file in the app's files directory.
 */
public class DebugLogger {

    static final String TAG = DebugLogger.class.getSimpleName();

    private static TaskQueue taskQueue = null;
    private static Context context = null;
    private static EventHub eventHub = null;
    private static ViewTreeTracker viewTreeTracker = null;
    /**
     * Every logging method checks this together with BuildSwitches.debugEnabled; it starts false,
     * so nothing is written until enable() runs.
     */
    static boolean logEnabled = false;
    private static boolean initialized = false;
    /**
     * Read and written by FlushTask under the class lock; a value of zero makes the next timer
     * tick flush, because the elapsed time is then at least 1000 ms.
     */
    static long lastFlushTime = 0;
    private static Timer flushTimer = null;
    /**
     * Null until the first record is written, and set back to null by disable(); the file is
     * opened in append mode, so reopening keeps the earlier lines.
     */
    private static OutputStreamWriter out = null;
    /**
     * Advances once per written line, not once per record.
     */
    private static int seq = 0;
    private static int sessionId = 0;

    /**
     * Does nothing unless the debug switch is on; the timer is created only once, so repeated
     * calls replace the collaborators but keep a single timer, first firing after 1000 ms and then
     * every 1000 ms.
     */
    public static void init(TaskQueue queue, Context appContext, EventHub hub, ViewTreeTracker tracker) {
        if (BuildSwitches.debugEnabled) {
            taskQueue = queue;
            context = appContext;
            eventHub = hub;
            viewTreeTracker = tracker;
            if (null == flushTimer) {
                flushTimer = new Timer();
                flushTimer.schedule(new FlushTask(), 1000L, 1000L);
            }
        }
    }

    public static void enable() {
        logEnabled = true;
    }

    /**
     * Logs a stack trace before clearing logEnabled, so the shutdown itself is recorded; a failing
     * close is ignored, and the writer is still nulled so the next write reopens the file.
     */
    public static synchronized void disable() {
        logStackTrace(strings[9]);
        logEnabled = false;
        if (null != out) {
            try {
                out.close();
            } catch (IOException ioe) {

            } finally {
                out = null;
            }
        }
    }

    public static void resetFlushTime() {
        lastFlushTime = 0;
    }

    /**
     * Writes the container record until one write succeeds: if the container is null or toJson
     * throws, initialized stays false and the next call tries again. The enrollment list and the
     * onReady notice are sent on every call that passes the two switches.
     */
    public static void sendSetup() {
        if (!BuildSwitches.debugEnabled) {
            return;
        }

        if (!logEnabled) {
            return;
        }

        Log.i(TAG, strings[5]);

        if (!initialized) {
            Container container = eventHub.getContainer();
            if (null != container){
                try {
                    writeRecord(strings[6], container.toJson());

                    initialized = true;
                } catch (JSONException e) {

                }
            }
        }

        ExperimentSnapshot snapshot = eventHub.getExperimentSnapshot();
        if (null != snapshot) {
            logItems(strings[4], snapshot.getEnrollments());
        }
        viewTreeTracker.getListener().onReady();
    }

    public static void logValue(String message, Object o) {
        logValues(message, o, null, null);
    }

    /**
     * Builds one object holding the string form of o under the message key, thisObj's string, and
     * each non-null argument keyed by its index, so args {a, null, c} produce keys "0" and "2".
     * Any JSONException writes an empty object instead.
     */
    public static void logValues(String message, Object o, Object thisObj, Object[] args) {
        if (!BuildSwitches.debugEnabled) {
            return;
        }

        if (!logEnabled) {
            return;
        }

        String os = null;
        // A null value is replaced by a table entry so that the contains checks below never call a
        // method on null.
        if (null == o) {
            os = strings[10];
        } else {
            os = o.toString();
        }
        // Values containing either table entry are dropped without writing anything.
        if (os.contains(strings[12]) ||
            os.contains(strings[11]))
            return;
        try {
            JSONObject json = new JSONObject().put(message, os);
            try {
                if (null != thisObj) {
                    json.put("", thisObj.toString());
                }
            } catch (JSONException e) {
                throw e;
            }
            if (null != args) {
                for (int i = 0; i < args.length; i++) {
                    try {
                        if (null != args[i]) {
                            json.put("" + i, args[i].toString());
                        }
                    } catch (JSONException e) {
                        throw e;
                    }
                    if (Logger.loopBreak) {
                        break;
                    }
                }
            }
            writeRecord("", json);

        } catch (JSONException e) {
            writeRecord("", new JSONObject());

        }
    }

    public static void logWithStack(String message, Object o) {
        logWithStackValues(message, o, null, null);
    }

    /**
     * Same as logValues, but also adds the current thread's stack trace, rendered as one string by
     * Arrays.toString.
     */
    public static void logWithStackValues(String message, Object o, Object thisObj, Object[] args) {
        if (!BuildSwitches.debugEnabled) {
            return;
        }

        if (!logEnabled) {
            return;
        }

        String os = null;
        if (null == o) {
            os = strings[1];
        } else {
            os = o.toString();
        }
        if (os.contains(strings[0])  ||
            os.contains(strings[2]))
            return;
        try {
            JSONObject json = new JSONObject().put(message, os).put(strings[3], Arrays.toString(Thread.currentThread().getStackTrace()));
            try {
                if (null != thisObj) {
                    json.put("", thisObj.toString());
                }
            } catch (JSONException e) {
                throw e;
            }
            if (null != args) {
                for (int i = 0; i < args.length; i++) {
                    try {
                        if (null != args[i]) {
                            json.put("" + i, args[i].toString());
                        }
                    } catch (JSONException e) {
                        throw e;
                    }
                    if (Logger.loopBreak) {
                        break;
                    }
                }
            }
            writeRecord("", json);

        } catch (JSONException e) {
            writeRecord("", new JSONObject());

        }
    }

    public static void logStackTrace(String message) {
        if (!BuildSwitches.debugEnabled) {
            return;
        }

        if (!logEnabled) {
            return;
        }

        try {
            writeRecord("", new JSONObject().put(strings[7], message).put(strings[8], Arrays.toString(Thread.currentThread().getStackTrace())));
        } catch (JSONException e) {
            writeRecord("", new JSONObject());
        }
    }

    /**
     * Inside this method, context names the String parameter, which hides the static Context field
     * of the same name.
     */
    public static void logItems(String context, List<VariantValue> values) {
        if (!BuildSwitches.debugEnabled) {
            return;
        }

        if (!logEnabled) {
            return;
        }

        try {
            JSONArray enrollments = new JSONArray();
            for (VariantValue e : values) {
                enrollments.put(e.toJson());
                if (Logger.loopBreak) {
                    break;
                }
            }
            writeRecord("", new JSONObject().put(strings[15], context).put(strings[13], Arrays.toString(Thread.currentThread().getStackTrace())).put(strings[14], enrollments));
        } catch (JSONException e) {
            writeRecord("", new JSONObject());
        }
    }

    /**
     * Synchronized with disable() and FlushTask, so the writer cannot be closed or set to null
     * while a record is being written.
     */
    public static synchronized void writeRecord(String prefix, JSONObject obj) {
        if (!BuildSwitches.debugEnabled) {
            return;
        }

        if (!logEnabled) {
            return;
        }

        // Records sent before init has supplied a Context are dropped.
        if (null == context) {
            return;
        }

        String timeString = "" + prefix + sessionId + "" + seq + "";

        if (null == out) {
            try {
                Logger.debug(TAG, strings[24] + context.getFilesDir().getAbsolutePath());
                File logfile = new File(context.getFilesDir().getAbsolutePath(),
                        strings[22]);
                out = new OutputStreamWriter(new FileOutputStream(logfile, true), strings[21]);
                System.out.println(strings[23] + out + strings[17] + logfile);
                // The nested logStackTrace call re-enters this method on the same thread; the lock
                // is reentrant and out is already set, so that line is written before the outer
                // record.
                sessionId = taskQueue.getScheduler().getSessionId();
                logStackTrace(strings[20] + sessionId);
            } catch (Exception ex) {
                // If opening fails, out stays null, this record is lost, and the next call tries
                // to open the file again.
                Logger.error(TAG, strings[19], ex);
            }
        }

        if (null != out) {
            try {
                // Pretty-prints with a four-space indent and splits on a table separator; each
                // piece becomes its own line with its own sequence number, so a record split into
                // five pieces uses five numbers.
                String objStr = obj.toString(4);
                String[] objparts = objStr.split(strings[16]);

                for (int i = 0; i < objparts.length; i++)
                {
                    String fullMessage = "" + prefix + sessionId + "" + seq + strings[26] + objparts[i];
                    seq++;
                    if (null != out) {
                        try {
                            // A failed line write is ignored and the remaining pieces are still
                            // attempted.
                            out.write(fullMessage + "\n");
                        } catch (Exception ex) {

                        }
                    }
                }

                try {
                    // Flushes after every record, independent of the timer.
                    out.flush();
                } catch (Exception ex) {

                }
            } catch (JSONException e) {
                Logger.error(TAG, strings[25] + prefix + strings[18] + obj, e);
            }
        }

        if (prefix.startsWith("")) {
            initialized = true;
        }

        if (!prefix.startsWith("")) {
            resetFlushTime();
        }
    }

    // Flushes the open log file once a second.
    static class FlushTask extends TimerTask {
        /**
         * Runs on the Timer's own thread and takes the class lock so it never races writeRecord or
         * disable; it flushes only when at least 1000 ms have passed since lastFlushTime.
         */
        @Override
        public void run() {
            synchronized (DebugLogger.class) {
                if (null != out && System.currentTimeMillis() - lastFlushTime >= 1000L) {
                    try {
                        out.flush();
                    } catch (IOException ignored) {
                    }
                    lastFlushTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Entries are looked up by index throughout the class and are decoded once, when the class is
     * initialized.
     */
    private final static String[] strings = new String[]{
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /** Reverses the XOR scrambling of the string table entries. */
    private static String decode(String s) {
        // XORs each character with one of five keys chosen by its index mod 5, so for example
        // index 7 uses key 85; applying the method twice returns the input, and intern returns the
        // shared pooled instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
