/*
 * Uploads stored events from a dedicated Looper thread. flush posts upload, which POSTs the
 * pending events as one JSON array and queues their handling at the front of the queue.
 * handleResponse removes that many events only on a 2xx status and turns an array answer into a
 * new whitelist. The posting flag keeps a single batch in flight; it is cleared once the answer is
 * handled, or by reset after an I/O error. sync waits until earlier queued work has run.
 */
package com.apptimize;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts the stored events to the results server from its own Looper thread; they leave the
 * storage only once the server took them. A JSON array in the answer is the new whitelist.
 */
class LooperHost {
    static final String TAG = LooperHost.class.getSimpleName();

    private final Object lock = new Object();
    private final AppContext env;
    private final ApiClient client;
    private final String path;
    private final Handler handler;
    private volatile Set<String> whitelist;
    /**
     * Stays true while a batch is out, so an upload that runs meanwhile returns early instead of
     * sending the same events again.
     */
    private boolean posting;

    LooperHost(AppContext env, ApiClient client, String path) {
        this.env = env;
        this.client = client;
        this.path = path;
        LooperThread thread = new LooperThread(this);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static void callAuthorize(LooperHost host) {
        host.authorize();
    }

    static void callReset(LooperHost host) {
        host.reset();
    }

    Object getLock() {
        return lock;
    }

    Set<String> getWhitelist() {
        return whitelist;
    }

    // The host's state is only touched on its own thread.
    void authorize() {
        if (!handler.getLooper().isCurrentThread()) {
            throw new IllegalStateException(TAG);
        }
    }

    private void reset() {
        posting = false;
    }

    void applyWhitelist(Set<String> whitelist) {
        this.whitelist = whitelist;
    }

    // Posts the stored events; the answer is handled next on this thread.
    void flush() {
        handler.post(this::upload);
    }

    // Returns once every task queued before has run.
    void sync() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(new SyncLatchTask(this, latch));
        // Blocks the caller until SyncLatchTask runs; called on the host's own thread it would
        // wait forever, because that task could never run.
        latch.await();
    }

    private void upload() {
        authorize();
        if (posting) {
            return;
        }
        List entries = env.getStorage().openReader().pendingEvents();
        if (entries.isEmpty()) {
            return;
        }
        posting = true;
        try {
            HttpURLConnection connection = client.open(path);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(new JSONArray(entries).toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            connection.getResponseCode();
            // Queued at the front so the answer is handled, and posting cleared, before any upload
            // queued meanwhile gets to run.
            handler.postAtFrontOfQueue(new PostEntriesTask(this, entries, connection));
        } catch (IOException e) {
            Logger.warn(TAG, path, e);
            // The reset also goes first; nothing was removed, so the next upload resends the same
            // stored events.
            handler.postAtFrontOfQueue(new ResetStateTask(this));
        }
    }

    void handleResponse(List entries, HttpURLConnection connection) {
        try {
            int status = connection.getResponseCode();
            // Example: 204 / 100 = 2 passes, while 404 / 100 = 4 logs and returns; the events stay
            // stored, and the finally block still clears posting.
            if (status / 100 != 2) {
                Logger.warn(TAG, path + ' ' + status);
                return;
            }
            EventWriter writer = env.getStorage().openWriter();
            try {
                writer.removeEvents(entries.size());
                writer.commit();
            } finally {
                writer.close();
            }
            String answer = new String(Codec.readAll(connection.getInputStream()), StandardCharsets.UTF_8).trim();
            if (answer.startsWith("[")) {
                JSONArray array = new JSONArray(answer);
                Set<String> names = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
                handler.post(new WhitelistTask(this, names));
            }
        } catch (IOException | JSONException e) {
            Logger.warn(TAG, path, e);
        } finally {
            connection.disconnect();
            // Cleared on every path, including the non-2xx return and parse errors, so later
            // uploads are not blocked.
            posting = false;
        }
    }
}
